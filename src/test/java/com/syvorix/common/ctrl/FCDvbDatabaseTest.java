/*
 * Checks FCDvbDatabase as FCDvb hands it out. The tests cover how isNeedSearch compares two
 * version numbers under different software-version prefixes, how bouquet entries are looked up by
 * service, and how RefreshData reloads its lists from DVBDBOpt.
 */
package com.syvorix.common.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hidvb.BouquetData;
import android.hidvb.BouquetTab;
import android.os.VPDJni;

import com.fc.dvb.provider.DVBDBOpt;
import com.syvorix.test.DvbTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class FCDvbDatabaseTest extends DvbTestCase {

    private FCDvbDatabase db() {
        return FCDvb.getInstance(app).getDvbDatabase();
    }

    @Test
    public void isNeedSearchRulesBySoftwareVersion() {
        FCDvbDatabase db = db();
        // Before any prefix is set here, a change in the low byte counts while a change only in
        // the second byte does not; -1 as the first value never asks for a search.
        assertTrue(db.isNeedSearch(0x0105, 0x0106));
        assertFalse(db.isNeedSearch(0x0105, 0x0205));
        assertFalse(db.isNeedSearch(-1, 0x0106));

        // With the BEX prefix, a change in the top byte counts and one in the low byte alone does
        // not.
        VPDJni.softVersion = "HDV-BEX-01";
        assertTrue(db.isNeedSearch(0x01000003, 0x02000003));
        assertFalse(db.isNeedSearch(0x01000003, 0x01000004));

        // With the SXYQ prefix, the top and low bytes must both differ; the top byte alone is not
        // enough.
        VPDJni.softVersion = "HDV-SXYQ-01";
        assertTrue(db.isNeedSearch(0x01000003, 0x02000004));
        assertFalse(db.isNeedSearch(0x01000003, 0x02000003));

        // With the TCD prefix, a change in the top byte counts and the low byte going from 0xff to
        // 3 counts, but 2 to 3 does not, and -1 as the second value never does.
        VPDJni.softVersion = "HDV-TCD-01";
        assertTrue(db.isNeedSearch(0x010000ff, 0x01000003));
        assertFalse(db.isNeedSearch(0x01000002, 0x01000003));
        assertTrue(db.isNeedSearch(0x01000002, 0x02000002));
        assertFalse(db.isNeedSearch(0x01000002, -1));
    }

    private static BouquetData entry(int bouquetId, int serviceId) {
        BouquetData d = new BouquetData();
        d.BouquetID = bouquetId;
        d.ServiceID = serviceId;
        d.TsID = 1;
        d.NetworkID = 100;
        return d;
    }

    @Test
    public void bouquetLookUps() {
        FCDvbDatabase db = db();
        db.AddBouquetInfoData(entry(10, 101));
        db.AddBouquetInfoData(entry(10, 102));
        db.AddBouquetInfoData(entry(20, 101));
        assertEquals(2, db.getBouquetInfoData(10L).size());
        // The IDs pass through a TreeSet so the check does not rely on the order findBouquetId
        // returns them in; arguments run service, transport stream, network.
        assertEquals(Arrays.asList(10L, 20L), new ArrayList<Long>(new java.util.TreeSet<Long>(db.findBouquetId(101, 1, 100))));
        assertEquals(1, db.findBouqueInfo(102, 1, 100).size());
        // The same service on another transport stream matches no bouquet.
        assertEquals(0, db.findBouquetId(101, 2, 100).size());
    }

    @Test
    public void refreshDataLoadsWhatTheChannelDatabaseHolds() {
        FCProgData prog = new FCProgData();
        prog.ProgramName = "News";
        prog.frequency = 474000;
        FCChDotData dot = new FCChDotData();
        dot.Frequency = 474000;
        BouquetTab bouquet = new BouquetTab();
        bouquet.BouquetID = 10;
        DVBDBOpt opt = DVBDBOpt.getInstance(app);
        opt.addProgData(new ArrayList<FCProgData>(Arrays.asList(prog)));
        opt.addChDotData2(new ArrayList<FCChDotData>(Arrays.asList(dot)));
        opt.addBouquetData(new ArrayList<BouquetTab>(Arrays.asList(bouquet)));

        FCDvbDatabase db = db();
        // This program exists in memory only and is dropped: RefreshData replaces the lists with
        // what DVBDBOpt holds, one program, one dot and one bouquet.
        db.AddProgramData(new FCProgData());
        db.RefreshData();
        assertEquals(1, db.getProgramDataCount());
        assertEquals("News", db.GetProgramData(0).ProgramName);
        assertEquals(474000, db.getChotData(0).Frequency);
        assertEquals(10, db.getBouquetData(0).BouquetID);
    }
}
