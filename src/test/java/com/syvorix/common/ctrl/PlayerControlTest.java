/*
 * Tests PlayerControl playback over a four-program list: p0 and p1 on 474000, p2 on 482000, and
 * noDot on a frequency that has no channel dot. lineUp puts two cable dots and a signal triple per
 * frequency into hidvb, then frees the FCDvb singleton so each test gets a fresh player. The tests
 * cover starting and stopping, channel up and down with wrap-around, audio track switching, volume
 * and window settings, and clock setting from the stream's TDT time.
 */
package com.syvorix.common.ctrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hidvb.Audio;
import android.hidvb.CableChDotData;
import android.hidvb.DVBEnum.MessageType;
import android.hidvb.hidvb;
import android.os.SystemClock;

import com.syvorix.common.util.OnMsgCallback;
import com.syvorix.test.DvbTestCase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

public class PlayerControlTest extends DvbTestCase {
    private PlayerControl player;
    private FCProgData p0, p1, p2, noDot;

    /**
     * The video pid is fixed at 0x100; one Audio entry is added per given pid, and AudioExtNum
     * matches their count.
     */
    private static FCProgData prog(long freq, int serviceId, int... audioPids) {
        FCProgData p = new FCProgData();
        p.frequency = freq;
        p.ServiceID = serviceId;
        p.VideoEX.VideoPid = 0x100;
        for (int pid : audioPids) {
            Audio a = new Audio();
            a.Audiopid = pid;
            p.AudioEX.add(a);
        }
        p.AudioExtNum = audioPids.length;
        return p;
    }

    @Before
    public void lineUp() {
        ArrayList<FCChDotData> dots = new ArrayList<FCChDotData>();
        for (long freq : new long[] { 474000, 482000 }) {
            CableChDotData dot = new CableChDotData();
            dot.Frequency = freq;
            hidvb.cableChDots.add(dot);
            dots.add(new FCChDotData(dot));
        }
        // The triple is read back as strength, SNR and quality.
        hidvb.signal.put(474000L, new int[] { 70, 30, 90 });
        hidvb.signal.put(482000L, new int[] { 50, 20, 80 });
        p0 = prog(474000, 101, 0x101, 0x102);
        p1 = prog(474000, 102, 0x201);
        p2 = prog(482000, 103, 0x301);
        noDot = prog(999000, 104, 0x401);
        FCDvb.freeInstance();
        player = FCDvb.getInstance(app).getPlayerCtrl();
        player.setPlayList(new ArrayList<FCProgData>(Arrays.asList(p0, p1, p2, noDot)));
        player.setChDotData(dots);
    }

    @Test
    public void startPlayConnectsToTheProgramsChannelDotAndPlaysIt() {
        // Index 2 is p2 on 482000, so the signal values come from the 482000 triple: 50, 20 and
        // 80.
        player.StartPlay(2);
        assertEquals(103, player.playing.ServiceID);
        assertEquals(50, player.getSignalStrength());
        assertEquals(20, player.getSignalSNR());
        assertEquals(80, player.getSignalQuality());

        // stop returns 0 while a program plays and -1 when nothing is playing.
        assertEquals(0, player.stop(0));
        assertNull(player.playing);
        assertEquals(-1, player.stop(0));
    }

    @Test
    public void aProgramWithoutChannelDotIsNotPlayed() {
        // noDot has no channel dot for its frequency, so nothing starts.
        player.StartPlay(3);
        assertNull(player.playing);
        player.StartPlay(0);
        // A failed start leaves the program that was already playing in place.
        player.StartPlay(3);
        assertEquals(101, player.playing.ServiceID);
    }

    @Test
    public void channelUpAndDownWrap() {
        // Without noDot the list has three entries, so up and down wrap over indexes 0 to 2.
        player.setPlayList(new ArrayList<FCProgData>(Arrays.asList(p0, p1, p2)));
        player.StartPlay(2);
        // Up from the last index wraps to index 0, p0.
        player.ChannelUp();
        assertEquals(101, player.playing.ServiceID);
        player.SwitchAudio();
        assertEquals(0x102, player.audio.Audiopid);
        player.ChannelDown();
        assertEquals(103, player.playing.ServiceID);
        // Down from index 0 wraps to p2; one more step gives p1 on 474000, whose strength is 70.
        player.ChannelDown();
        assertEquals(102, player.playing.ServiceID);
        assertEquals(70, player.getSignalStrength());
    }

    @Test
    public void audioTracksVolumeAndWindow() {
        player.StartPlay(0);
        // p0 has two audio pids, so each switch toggles between 0x101 and 0x102.
        player.SwitchAudio();
        assertEquals(0x102, player.audio.Audiopid);
        player.SwitchAudio();
        assertEquals(0x101, player.audio.Audiopid);

        // The volume is stored on the playing program and also sent to HWControl, where mute true
        // shows as 1.
        player.setAudioVol(7);
        player.setAudioMute(true);
        player.setAudioTrack(2);
        player.setWindowPos(10, 20, 640, 360);
        HWControl hw = FCDvb.getInstance(app).getHWCtrl();
        assertEquals(7, p0.AudioVol);
        assertEquals(7, (int) hw.values.get("AudioVol"));
        assertEquals(1, (int) hw.values.get("AudioMute"));
        assertEquals(2, (int) hw.values.get("AudioTrack"));
        assertArrayEquals(new int[] { 10, 20, 640, 360 }, hw.windowPos);
    }

    @Test
    public void tdtTimeMoreThanAMinuteOffSetsTheClock() throws Exception {
        // UTC is the default zone, so the TDT time converts without an offset.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calls tdt = new Calls();
        // This callback unregisters itself on its first call; tdt, registered after it, must still
        // receive that message.
        player.RegisterMsgCallback(new OnMsgCallback() {
            @Override
            public void onMsgCallback(long id, Object data) {
                player.UnRegisterMsgCallback(this);
            }
        }, MessageType.EVENT_EPG_TDT_TIME.value());
        player.RegisterMsgCallback(tdt, MessageType.EVENT_EPG_TDT_TIME.value());
        long before = SystemClock.uptimeMillis();
        // The stream time is 30 s ahead, under a minute, so the clock is left unchanged.
        hidvb.streamTime = System.currentTimeMillis() + 30 * 1000;
        player.StartPlay(0);
        tdt.next();
        assertEquals(before, SystemClock.uptimeMillis());

        // Now 10 minutes ahead, so syncing on the 482000 dot sets the clock, which uptimeMillis
        // then shows within 2 s of streamTime.
        hidvb.streamTime = System.currentTimeMillis() + 10 * 60 * 1000;
        assertTrue(player.startSyncTime(new FCChDotData(hidvb.cableChDots.get(1))));
        tdt.next();
        assertTrue(Math.abs(SystemClock.uptimeMillis() - hidvb.streamTime) < 2000);
    }
}
