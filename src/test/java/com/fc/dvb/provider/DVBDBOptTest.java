/*
 * Exercises DVBDBOpt over programs, channel dots, bouquets, bookings and key values. Each test
 * writes through DVBDBOpt and reads back through it. The assertions pin down what a round trip
 * keeps, fills in or changes, how finds match, the order rows come back in, and when a delete or
 * update reports true or false.
 */
package com.fc.dvb.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hidvb.Audio;
import android.hidvb.BouquetTab;
import android.hidvb.CableChDotData;
import android.hidvb.DBNode;

import com.syvorix.common.ctrl.FCBookData;
import com.syvorix.common.ctrl.FCChDotData;
import com.syvorix.common.ctrl.FCProgData;
import com.syvorix.test.DvbTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class DVBDBOptTest extends DvbTestCase {

    /**
     * Every program built here sits on network 1, transport stream 2; only frequency, service ID
     * and name vary.
     */
    private static FCProgData prog(long freq, int serviceId, String name) {
        FCProgData p = new FCProgData();
        p.frequency = freq;
        p.ServiceID = serviceId;
        p.TsID = 2;
        p.NetworkID = 1;
        p.ProgramName = name;
        return p;
    }

    /**
     * EncType is set one above AudioEncType so the read-back shows the two fields are stored
     * apart: 4 goes in beside 5.
     */
    private static Audio audio(int pid, long encType, int lan) {
        Audio a = new Audio();
        a.Audiopid = pid;
        a.AudioEncType = encType;
        a.EncType = (int) encType + 1;
        a.Audiolan = lan;
        return a;
    }

    private DVBDBOpt opt() {
        return DVBDBOpt.getInstance(app);
    }

    @Test
    public void programsRoundTrip() {
        // A name of spaces only; the read-back below expects the fixed placeholder name in its
        // place.
        FCProgData p = prog(474000, 101, "  ");
        p.AudioEX.add(audio(0x101, 3, 7));
        p.AudioEX.add(audio(0x102, 4, 8));
        p.AudioExtNum = 2;
        p.bouquetList.addAll(Arrays.asList(10L, 20L));
        p.VideoEX.VideoPid = 0x100;
        p.ProgProperty = 1;
        // Two tracks and AudioExtNum 2 are set together so the count and the list agree.
        assertTrue(opt().addProgData(new ArrayList<FCProgData>(Arrays.asList(p, prog(482000, 102, "Sport")))));

        ArrayList<FCProgData> all = opt().queryAllProgs();
        assertEquals(2, all.size());
        FCProgData back = all.get(0);
        assertEquals("没有节目名称", back.ProgramName);
        // AudioVol 12 and audioTrack 5 are never set by the test, yet come back with these values.
        assertEquals(12, back.AudioVol);
        assertEquals(5, back.audioTrack);
        assertEquals(Arrays.asList(10L, 20L), back.bouquetList);
        assertEquals(2, back.AudioExtNum);
        assertEquals(0x102, back.AudioEX.get(1).Audiopid);
        assertEquals(4, back.AudioEX.get(1).AudioEncType);
        assertEquals(5, back.AudioEX.get(1).EncType);
        assertEquals(8, back.AudioEX.get(1).Audiolan);
        assertEquals(0x100, back.VideoEX.VideoPid);
        assertEquals(1, back.ProgProperty);
        // A program added with no bouquets reads back an empty list, not null.
        assertTrue(all.get(1).bouquetList.isEmpty());
    }

    @Test
    public void findAndUpdatePrograms() {
        opt().addProgData(new ArrayList<FCProgData>(Arrays.asList(prog(474000, 101, "A"), prog(482000, 101, "B"))));
        // Arguments run frequency, transport stream, network, service; frequency -1 matches
        // service 101 on both frequencies.
        assertEquals(2, opt().findProgData(-1, 2, 1, 101).size());
        FCProgData found = opt().findProgData(482000, 2, 1, 101).get(0);
        assertEquals("B", found.ProgramName);
        assertEquals(0, opt().findProgData(482000, 2, 1, 999).size());

        found.AudioVol = 30;
        found.bIsMute = true;
        found.ProgProperty = 16;
        found.bouquetList.add(7L);
        // updateProgData writes volume, mute, property and bouquets; the ForFixed update after it
        // gets all of these changed back plus a new name.
        assertTrue(opt().updateProgData(found));
        found.ProgramName = "B2";
        found.AudioVol = 1;
        found.bIsMute = false;
        found.ProgProperty = 0;
        found.bouquetList.clear();
        assertTrue(opt().updateProgDataForFixed(found));

        // The read-back has the new name B2 from updateProgDataForFixed but still volume 30, mute,
        // property 16 and bouquet 7 from the first update.
        FCProgData back = opt().findProgData(482000, 2, 1, 101).get(0);
        assertEquals("B2", back.ProgramName);
        assertEquals(30, back.AudioVol);
        assertTrue(back.bIsMute);
        assertEquals(16, back.ProgProperty);
        assertEquals(Arrays.asList(7L), back.bouquetList);
    }

    @Test
    public void deletePrograms() {
        opt().addProgData(new ArrayList<FCProgData>(Arrays.asList(prog(474000, 101, "A"), prog(474000, 102, "B"),
                prog(482000, 103, "C"), prog(490000, 104, "D"))));
        // A delete reports whether a row went: the same program a second time, or null, gives
        // false.
        assertTrue(opt().delProgData(prog(474000, 101, "A")));
        assertFalse(opt().delProgData(prog(474000, 101, "A")));
        assertFalse(opt().delProgData((FCProgData) null));
        // Deleting by frequency removes every program on 482000; a second call finds none.
        assertTrue(opt().delProgData(482000));
        assertFalse(opt().delProgData(482000));
        // A list whose only program is already gone gives false.
        assertFalse(opt().delProgData(new ArrayList<FCProgData>(Arrays.asList(prog(474000, 101, "A")))));
        assertTrue(opt().delProgData(new ArrayList<FCProgData>(Arrays.asList(prog(474000, 102, "B")))));
        // Only D on 490000 is left.
        assertEquals(1, opt().queryAllProgs().size());
        assertTrue(opt().delAllProgData());
        assertFalse(opt().delAllProgData());
    }

    @Test
    public void channelDotsAndBouquets() {
        FCChDotData dot = new FCChDotData();
        dot.Frequency = 474000;
        dot.NetWorkID = 1;
        dot.TsID = 2;
        opt().addChDotData2(new ArrayList<FCChDotData>(Arrays.asList(dot)));
        CableChDotData cable = new CableChDotData();
        cable.Frequency = 482000;
        cable.SymbolRate = 6875000;
        cable.Modulation = 3;
        opt().addChDotData(new ArrayList<DBNode>(Arrays.asList((DBNode) cable)));

        // The dot added through addChDotData2 without a symbol rate reads back band 8 and 6875000,
        // keeping TsID 2; the CableChDotData added through addChDotData reads back band 0 and its
        // modulation 3.
        ArrayList<FCChDotData> dots = opt().queryAllChDots();
        assertEquals(2, dots.size());
        assertEquals(8, dots.get(0).band);
        assertEquals(6875000, dots.get(0).SymbolRate);
        assertEquals(2, dots.get(0).TsID);
        assertEquals(0, dots.get(1).band);
        assertEquals(3, dots.get(1).Modulation);
        assertTrue(opt().delChDotData(474000));
        assertFalse(opt().delChDotData(474000));
        assertTrue(opt().delAllChDotData());
        assertFalse(opt().delAllChDotData());

        BouquetTab a = new BouquetTab();
        a.BouquetID = 10;
        a.BouquetName = "A";
        a.index = 1;
        BouquetTab b = new BouquetTab();
        b.BouquetID = 20;
        b.BouquetName = "B";
        b.index = 2;
        // B (ID 20, index 2) reads back ahead of A (index 1), the reverse of the order added.
        opt().addBouquetData(new ArrayList<BouquetTab>(Arrays.asList(a, b)));
        ArrayList<BouquetTab> bouquets = opt().queryAllBouquet();
        assertEquals(20, bouquets.get(0).BouquetID);
        assertEquals("A", bouquets.get(1).BouquetName);
        assertTrue(opt().delAllBouquetData());
        assertEquals(0, opt().queryAllBouquet().size());
    }

    private static FCBookData book(long date, String epg) {
        FCBookData b = new FCBookData();
        b.date = date;
        b.epgName = epg;
        b.frequency = 474000;
        b.serviceID = 101;
        return b;
    }

    @Test
    public void bookings() {
        // Bookings read back sorted by date, 100, 200, 300, whether added singly or as a list and
        // in whatever order.
        opt().addBookData(book(300, "Late"));
        opt().addBookData(new ArrayList<FCBookData>(Arrays.asList(book(100, "Early"), book(200, "Noon"))));
        ArrayList<FCBookData> books = opt().queryBookData();
        assertEquals(Arrays.asList("Early", "Noon", "Late"),
                Arrays.asList(books.get(0).epgName, books.get(1).epgName, books.get(2).epgName));

        FCBookData noon = books.get(1);
        noon.epgName = "Noon news";
        // updateBookData finds the row by the dbID that queryBookData filled in.
        assertTrue(opt().updateBookData(noon));
        assertEquals("Noon news", opt().queryBookData().get(1).epgName);

        // Deleting by dbID and deleting by a freshly built booking with the same fields each
        // succeed once; the repeat gives false.
        assertTrue(opt().delBookData(noon.dbID));
        assertFalse(opt().delBookData(noon.dbID));
        assertTrue(opt().delBookData(book(300, "Late")));
        assertFalse(opt().delBookData(book(300, "Late")));
        assertTrue(opt().delAllBookData());
        assertFalse(opt().delAllBookData());
    }

    @Test
    public void keyValues() {
        // A second set on the same key replaces the value rather than adding a row.
        assertTrue(opt().setKeyValue("volume", "3"));
        assertTrue(opt().setKeyValue("volume", "4"));
        assertEquals("4", opt().getKeyValue("volume"));
        assertNull(opt().getKeyValue("other"));
        // An empty key is refused and never stored.
        assertFalse(opt().setKeyValue("", "1"));
        assertNull(opt().getKeyValue(""));
    }
}
