/*
 * Tests the scans started through the IDvbComCtrl that FCDvb returns: NIT, single-frequency, BAT,
 * loader, FT, service-group and bouquet-id scans, on cable and on terrestrial. lineUp fills hidvb
 * with two cable dots, three services on 474000, NIT version 6 and bouquet 10 holding services 101
 * and 102, then takes a fresh FCDvb singleton. Each scan reports its end through a message type
 * that must be registered on the control before the scan starts; the shared Calls object receives
 * the end data. A scan must be stopped with stopScan1 before another one is accepted.
 */
package com.syvorix.common.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hidvb.Audio;
import android.hidvb.BouquetData;
import android.hidvb.BouquetTab;
import android.hidvb.CableChDotData;
import android.hidvb.DVBEnum.MessageType;
import android.hidvb.DVBEnum.SCANTYPE;
import android.hidvb.LoaderData;
import android.hidvb.ProgData;
import android.hidvb.TerChDotData;
import android.hidvb.hidvb;

import com.syvorix.common.util.DVBTYPE;
import com.syvorix.test.DvbTestCase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanTest extends DvbTestCase {
    private FCDvb dvb;
    private IDvbComCtrl ctrl;
    private final Calls calls = new Calls();

    /**
     * An audioPid of 0 adds no audio entry; TsID 1 and NetworkID 100 match the dot at 474000.
     */
    static ProgData service(int id, int videoPid, int audioPid) {
        ProgData p = new ProgData();
        p.ServiceID = id;
        p.TsID = 1;
        p.NetworkID = 100;
        p.ServiceType = 1;
        p.VideoEX.VideoPid = videoPid;
        if (audioPid != 0) {
            Audio a = new Audio();
            a.Audiopid = audioPid;
            p.AudioEX.add(a);
            p.AudioExtNum = 1;
        }
        return p;
    }

    static FCChDotData dot(long freq) {
        FCChDotData d = new FCChDotData();
        d.Frequency = freq;
        return d;
    }

    @Before
    public void lineUp() {
        for (long freq : new long[] { 474000, 482000 }) {
            CableChDotData dot = new CableChDotData();
            dot.Frequency = freq;
            dot.TsID = freq == 474000 ? 1 : 2;
            dot.NetworkID = 100;
            hidvb.cableChDots.add(dot);
        }
        hidvb.services.put(474000L, new ArrayList<ProgData>(Arrays.asList(
                service(101, 0x100, 0x101), service(102, 0, 0x201), service(103, 0, 0))));
        hidvb.nitVersion = 6;
        hidvb.regionFlag = 255;
        BouquetTab bouquet = new BouquetTab();
        bouquet.BouquetID = 10;
        hidvb.bouquets.add(bouquet);
        for (int svc : new int[] { 101, 102 }) {
            BouquetData entry = new BouquetData();
            entry.BouquetID = 10;
            entry.ServiceID = svc;
            hidvb.bouquetEntries.add(entry);
        }
        FCDvb.freeInstance();
        dvb = FCDvb.getInstance(app);
        ctrl = dvb.getDvbComCtrl();
    }

    /** Scans on a tuned frequency, as the boot-time service does, and returns the callback's data. */
    private Object scan(SCANTYPE type, MessageType end) throws InterruptedException {
        ctrl.RegisterMsgCallback(calls, end.value());
        assertEquals(0, ctrl.connect(dot(474000)));
        assertNotEquals(-1, ctrl.startScan(type));
        Object data = calls.next();
        ctrl.stopScan1();
        return data;
    }

    /** While the box's scanner still holds a scan, it refuses the next: no search is marked. */
    private void refusedScansLeaveNoSearch(FCChDotData dot) {
        assertEquals(0, ctrl.connect(dot));
        assertNotEquals(-1, ctrl.startScan(SCANTYPE.NIT));
        assertEquals(-1, ctrl.startScanSvrGroupId(dot, 7));
        assertFalse(ctrl.isSearching());
        assertEquals(-1, ctrl.startScanSvrBouquetID(dot, "10"));
        assertFalse(ctrl.isSearching());
        assertEquals(0, ctrl.stopScan1());
    }

    @Test
    public void nitScanStoresTheDotsAndOneScanRunsAtATime() throws Exception {
        ctrl.RegisterMsgCallback(calls, MessageType.EVENT_SEARCH_NITEND.value());
        ctrl.RegisterMsgCallback(calls, MessageType.EVENT_HW_TUNER_DROP.value());
        // Passing a dot tunes to it before the NIT scan starts.
        assertNotEquals(-1, ctrl.startScan(SCANTYPE.NIT, dot(474000)));
        List<FCChDotData> dots = (List<FCChDotData>) calls.next();
        assertEquals(2, dots.size());
        assertEquals(482000, dots.get(1).Frequency);
        FCDvbDatabase db = dvb.getDvbDatabase();
        assertEquals(6, db.getNITVersion());
        // After a NIT scan the stored flag reads -1; after an FT scan with data it reads 0.
        assertEquals(-1, db.getFlag());
        assertEquals(2, db.getChotDataCount());

        assertTrue(ctrl.isSearching());
        // While a scan is still searching, a second start returns -1.
        assertEquals(-1, ctrl.startScan(SCANTYPE.NIT, dot(474000)));
        assertEquals(474000, ctrl.getCurrentScanFreq());
        assertEquals(0, ctrl.stopScan1());
        assertFalse(ctrl.isSearching());
        // Stopping when nothing runs returns -1, with or without an argument.
        assertEquals(-1, ctrl.stopScan1());
        assertEquals(-1, ctrl.stopScan1(-1));

        // The next callback carries 0L, and searching stays off.
        assertEquals(0L, calls.next());
        assertFalse(ctrl.isSearching());
        // 999000 is not among the dots, so the scan is refused.
        assertEquals(-1, ctrl.startScan(SCANTYPE.NIT, dot(999000)));
        ctrl.RegisterMsgCallback(calls, MessageType.EVENT_SEARCH_SVRGROUPEND.value());
        assertNotEquals(-1, ctrl.startScanSvrGroupId(dot(482000), 7));
        // The service-group scan passes the group id 7 back as its end data.
        assertEquals(7, calls.next());

        ctrl.stopScan1();
        refusedScansLeaveNoSearch(dot(474000));
        assertNotEquals(-1, ctrl.startScan(SCANTYPE.NIT));
        // After an accepted NIT start without a dot, a start with a dot is refused and nothing is
        // marked as searching.
        assertEquals(-1, ctrl.startScan(SCANTYPE.NIT, dot(474000)));
        assertFalse(ctrl.isSearching());
    }

    @Test
    public void singleFrequencyKeepsVideoAndRadioServices() throws Exception {
        // The second program is the audio-only service, typed 2, with the frequency of the tuned
        // dot.
        List<FCProgData> progs = (List<FCProgData>) scan(SCANTYPE.SINGLE, MessageType.EVENT_SEARCH_SINGLEEND);
        assertEquals(2, progs.size());
        assertEquals(101, progs.get(0).ServiceID);
        assertEquals(2, progs.get(1).ServiceType);
        assertEquals(474000, progs.get(1).frequency);
        assertEquals(2, dvb.getDvbDatabase().getProgramDataCount());
    }

    @Test
    public void batEndStoresBouquetsAndLoaderEndPassesTheLoaderData() throws Exception {
        // The BAT end carries 0 and stores bouquet 10 with both of its entries.
        assertEquals(0, scan(SCANTYPE.BAT, MessageType.EVENT_SEARCH_BATEND));
        FCDvbDatabase db = dvb.getDvbDatabase();
        assertEquals(1, db.getBouquetDataCount());
        assertEquals(2, db.getBouquetInfoData(10L).size());

        hidvb.loader = new LoaderData();
        // The loader end passes the hidvb.loader object itself.
        assertSame(hidvb.loader, scan(SCANTYPE.LOADER, MessageType.EVENT_SEARCH_LOADEREND));
    }

    @Test
    public void bouquetIdScanStoresOnlyTheListedBouquets() throws Exception {
        BouquetTab other = new BouquetTab();
        other.BouquetID = 20;
        hidvb.bouquets.add(other);
        ctrl.RegisterMsgCallback(calls, MessageType.EVENT_SEARCH_BATEND.value());
        // Two bouquets are available, but only the one whose id is listed, 20, is stored.
        assertNotEquals(-1, ctrl.startScanSvrBouquetID(dot(474000), "20"));
        calls.next();
        FCDvbDatabase db = dvb.getDvbDatabase();
        assertEquals(1, db.getBouquetDataCount());
        assertEquals(20, db.getBouquetData(0).BouquetID);
    }

    @Test
    public void ftEndWithAndWithoutData() throws Exception {
        FCDvbDatabase db = dvb.getDvbDatabase();
        // Without FT data the end carries 0 and nothing is stored: the NIT version stays -1 and
        // there are no programs.
        assertEquals(0, scan(SCANTYPE.FT, MessageType.EVENT_SEARCH_FTEND));
        assertEquals(-1, db.getNITVersion());
        assertEquals(0, db.getProgramDataCount());

        hidvb.ftData = true;
        // With FT data the end carries 1 and the NIT version, dots, bouquet and programs are all
        // stored.
        assertEquals(1, scan(SCANTYPE.FT, MessageType.EVENT_SEARCH_FTEND));
        assertEquals(6, db.getNITVersion());
        assertEquals(0, db.getFlag());
        assertEquals(2, db.getChotDataCount());
        assertEquals(1, db.getBouquetDataCount());
        assertEquals(2, db.getProgramDataCount());
        assertEquals(474000, db.GetProgramData(0).frequency);
    }

    @Test
    public void terrestrialScanThroughTerControl() throws Exception {
        TerChDotData ter = new TerChDotData();
        ter.Frequency = 506000;
        ter.Band = 8;
        hidvb.terChDots.add(ter);
        hidvb.services.put(506000L, new ArrayList<ProgData>(Arrays.asList(service(201, 0x100, 0x101))));
        dvb.setDvbType(DVBTYPE.DVBT);
        FCDvb.freeInstance();
        try {
            // After switching the type to DVBT, the control returned is a TerControl.
            ctrl = dvb.getDvbComCtrl();
            assertTrue(ctrl instanceof TerControl);
            ctrl.RegisterMsgCallback(calls, MessageType.EVENT_SEARCH_SINGLEEND.value());
            FCChDotData dot = dot(506000);
            assertNotEquals(-1, ctrl.startScan(SCANTYPE.SINGLE, dot));
            List<FCProgData> progs = (List<FCProgData>) calls.next();
            assertEquals(201, progs.get(0).ServiceID);
            assertEquals(506000, progs.get(0).frequency);
            assertEquals(1, dvb.getDvbDatabase().getProgramDataCount());
            ctrl.stopScan1();
            refusedScansLeaveNoSearch(dot);
        } finally {
            // Restores cable and frees the singleton so later tests build a cable control again.
            dvb.setDvbType(DVBTYPE.DVBC);
            FCDvb.freeInstance();
        }
    }
}
