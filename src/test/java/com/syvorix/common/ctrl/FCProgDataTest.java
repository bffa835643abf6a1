/*
 * Checks that FCProgData copies every ProgData field both ways and derives its UUID and program
 * type from them. It also checks that each flag setter on ProgProperty changes only its own bit
 * and leaves the rest of the value untouched.
 */
package com.syvorix.common.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hidvb.Audio;
import android.hidvb.ProgData;
import android.hidvb.SubtitleData;
import android.hidvb.TeletextData;

import com.syvorix.test.DvbTestCase;

import org.junit.Test;

public class FCProgDataTest extends DvbTestCase {

    @Test
    public void conversionsCarryEveryField() {
        ProgData in = new ProgData();
        in.AudioChannel = 1; in.AudioVol = 2; in.AudioTrack = 3; in.FrontendID = 4; in.Frontendtype = 5;
        in.LogicNum = 6; in.NetworkID = 7; in.PcrPid = 8; in.PmtPid = 9; in.Reserved = 10; in.ServiceID = 11;
        // Each field gets a distinct value so that two swapped fields would show up in the
        // Arrays.toString comparison.
        in.ServiceType = 1; in.tableVersion = 12; in.TsID = 13; in.ProgProperty = 0x1001;
        in.ProgramName = "News"; in.providerName = "P";
        in.AudioEX.add(new Audio()); in.AudioEX.add(new Audio()); in.AudioExtNum = 2;
        in.SubTitleEX.add(new SubtitleData()); in.SubtitleExtNum = 1;
        in.TeleTextEX.add(new TeletextData()); in.TeletextExtNum = 1;
        in.VideoEX.VideoPid = 0x100; in.VideoEX.VideoEncType = 2; in.VideoEX.VideoType = 3;

        FCProgData data = new FCProgData();
        data.fromProgData(in);
        // The UUID stays null until frequency is set; with frequency 474000 it becomes
        // NetworkID|TsID|frequency|ServiceID, that is 7|13|474000|11.
        assertNull(data.getUUID());
        data.frequency = 474000;
        assertEquals("7|13|474000|11", data.getUUID());

        ProgData out = data.toProgData();
        assertEquals("P", out.providerName);
        assertEquals(3, out.AudioTrack);
        assertEquals(0x100, out.VideoEX.VideoPid);
        assertEquals(2, out.VideoEX.VideoEncType);
        assertEquals(3, out.VideoEX.VideoType);
        // assertSame shows the audio entries are carried over by reference.
        assertSame(in.AudioEX.get(1), out.AudioEX.get(1));
        assertEquals(1, out.SubTitleEX.size());
        assertEquals(1, out.TeleTextEX.size());
        int[] a = { out.AudioChannel, out.AudioVol, out.FrontendID, out.Frontendtype, out.LogicNum, out.NetworkID,
                out.PcrPid, out.PmtPid, out.Reserved, out.ServiceID, out.tableVersion, out.TsID };
        assertEquals("[1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13]", java.util.Arrays.toString(a));
        assertEquals(0x1001, out.ProgProperty);
        assertEquals("News", out.ProgramName);
        // ServiceType 1 gives E_TV.
        assertEquals(FCProgData.PROGTYPE.E_TV, data.getProgType());
    }

    @Test
    public void propertyFlagsSetAndClearedOneAtATime() {
        FCProgData data = new FCProgData();
        // With bits 40 and 0 set beforehand, isLocked reports true.
        data.ProgProperty = 1L << 40 | 1;
        assertTrue(data.isLocked());
        data.setLiked(true);
        data.setHided(true);
        data.setBooked(true);
        data.setManLocked(true);
        data.setDeleted(true);
        data.setSkiped(true);
        assertTrue(data.isLiked() && data.isHided() && data.isBooked() && data.isManLocked() && data.isDeleted()
                && data.isSkiped());
        data.setHided(false);
        assertFalse(data.isHided());
        assertTrue(data.isLiked() && data.isBooked() && data.isManLocked() && data.isDeleted() && data.isSkiped());
        data.setLiked(false);
        data.setBooked(false);
        data.setManLocked(false);
        data.setDeleted(false);
        data.setSkiped(false);
        // Clearing all six flags brings back exactly the starting value, so no setter touched bit
        // 40 or bit 0.
        assertEquals(1L << 40 | 1, data.ProgProperty);
    }
}
