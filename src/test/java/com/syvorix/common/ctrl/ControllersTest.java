/*
 * Checks the smaller controllers FCDvb hands out: EPG lookups by UUID, PVR recording and playback,
 * CA, download and AD message delivery, and hardware defaults. Each test fills hidvb's data or
 * sends a message through hidvb.sendMessage, then checks what the controller returns or what value
 * reaches a registered callback.
 */
package com.syvorix.common.ctrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hidvb.Audio;
import android.hidvb.CAMessage;
import android.hidvb.DVBEnum;
import android.hidvb.DVBEnum.MessageType;
import android.hidvb.EPGData;
import android.hidvb.PVRData;
import android.hidvb.PrivateDataMessage;
import android.hidvb.ServiceMessage;
import android.hidvb.hidvb;

import com.syvorix.common.util.PublicTool;
import com.syvorix.test.DvbTestCase;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** EPG, PVR, CA, download, AD and hardware controllers. */
public class ControllersTest extends DvbTestCase {
    /**
     * Four |-separated parts that match network 100, transport stream 1, frequency 474000 and
     * service 101; the EPG events below are filed under service 101.
     */
    private static final String UUID = "100|1|474000|101";
    private final Calls calls = new Calls();

    /**
     * Every event starts at 0x0800 and lasts 1800 seconds, so only the Mjd sets events apart by
     * day.
     */
    private static EPGData event(String name, int mjd) {
        EPGData e = new EPGData();
        e.Name = name;
        e.Mjd = mjd;
        e.StartTime = 0x0800;
        e.Duration = 1800;
        return e;
    }

    @Test
    public void epgEventsForAUuid() throws Exception {
        // Two events share this day and one falls a day later; getPEvent and getFEvent return the
        // first and the second of them.
        int mjd = PublicTool.Date2MJD(126, 12, 16);
        hidvb.epg.put(101, new ArrayList<EPGData>(Arrays.asList(
                event("Present", mjd), event("Following", mjd), event("Tomorrow", mjd + 1))));
        EPGControl epg = FCDvb.getInstance(app).getEPGCtrl();
        assertEquals("Present", epg.getPEvent(UUID).Name);
        assertEquals("Following", epg.getFEvent(UUID).Name);
        // Service 102 has no events, so both lookups give null.
        assertNull(epg.getPEvent("100|1|474000|102"));
        assertNull(epg.getFEvent("100|1|474000|102"));
        // A fifth |-part naming a day limits the list to that day's two events; without it all
        // three come back.
        assertEquals(2, epg.getEPGEvent(UUID + "|20261216").size());
        assertEquals(3, epg.getEPGEvent(UUID).size());

        // A UUID with too few parts, or an empty one, gives null rather than an exception.
        assertNull(epg.getPEvent("100|1"));
        assertNull(epg.getEPGEvent(""));
        // StartCurEPG answers 0 even for null; StopEGP gives -1 when called again after a first
        // stop.
        assertEquals(0, epg.StartCurEPG(null));
        assertEquals(0, epg.StartCurEPG(UUID));
        assertEquals(0, epg.StopEGP());
        assertEquals(-1, epg.StopEGP());

        epg.registerMsgCallback(calls, MessageType.EVENT_EPG_SERVICEPFEND.value());
        ServiceMessage msg = new ServiceMessage();
        // The message with no object is sent first, yet the callback's value is msg itself, so the
        // null one gives the callback nothing.
        hidvb.sendMessage(MessageType.EVENT_EPG_SERVICEPFEND.value(), 0, 0, null);
        hidvb.sendMessage(MessageType.EVENT_EPG_SERVICEPFEND.value(), 0, 0, msg);
        assertSame(msg, calls.next());
    }

    @Test
    public void pvrRecordsAProgramAndPlaysTheFile() throws Exception {
        PVRControl pvr = FCDvb.getInstance(app).getPVRCtrl();
        File file = new File(TMP, "rec.ts");
        pvr.setRecordFilePath(file.getPath());
        FCProgData prog = new FCProgData();
        prog.VideoEX.VideoPid = 0x100;
        prog.VideoEX.VideoEncType = 2;
        for (int pid : new int[] { 0x101, 0x102 }) {
            Audio a = new Audio();
            a.Audiopid = pid;
            a.AudioEncType = 3;
            prog.AudioEX.add(a);
        }
        // Both StartRecord overloads refuse null with -1.
        assertEquals(-1, pvr.StartRecord((FCProgData) null));
        assertEquals(-1, pvr.StartRecord((PVRData) null));
        // Recording a program creates the file at the path set above.
        assertEquals(0, pvr.StartRecord(prog));
        assertTrue(file.exists());
        PVRData rec = pvr.recording;
        // The sub-data list holds two entries, the second being the first audio track with its PID
        // and encoding; the video PID and encoding go to Index_pid and Index_encodetype.
        assertEquals(2, rec.PvrSubDataList.size());
        assertEquals(0x101, rec.PvrSubDataList.get(1).Pid);
        assertEquals(3, rec.PvrSubDataList.get(1).Encode);
        assertEquals(0x100, rec.Index_pid);
        assertEquals(2, rec.Index_encodetype);

        // Pause and stop each fail with -1 when repeated.
        assertEquals(0, pvr.PauseRecord());
        assertEquals(-1, pvr.PauseRecord());
        assertEquals(0, pvr.ResumeRecord());
        assertEquals(0, pvr.StopRecord());
        assertEquals(-1, pvr.StopRecord());
        assertEquals(0, pvr.PlayRecordFile(file.getPath()));
        // Playing a file that does not exist gives -1.
        assertEquals(-1, pvr.PlayRecordFile(new File(TMP, "none.ts").getPath()));
        pvr.PVRUserAPITest(1, 10, 20);

        pvr.registerMsgCallback(calls, MessageType.EVENT_PVR_RECORDEND.value());
        hidvb.sendMessage(MessageType.EVENT_PVR_RECORDEND.value(), 7, 0, null);
        // The record-end callback receives arg1, here 7.
        assertEquals(7, calls.next());
    }

    @Test
    public void caDownloadAndAdMessages() throws Exception {
        FCDvb dvb = FCDvb.getInstance(app);
        LinkedBlockingQueue<Integer> ca = new LinkedBlockingQueue<Integer>();
        // The CA listener keeps arg1, so the queue receives 5 from the message below.
        MessageListener listener = (what, arg1, arg2, obj) -> ca.add(arg1);
        dvb.getCaOptCtrl().setLinsten(listener);
        hidvb.sendMessage(MessageType.EVENT_CA_SCEVENT.value(), 5, 6, new CAMessage());
        assertEquals(5, (int) ca.poll(10, TimeUnit.SECONDS));
        // After removal, the later CA event with arg1 8 must not reach the queue, which the final
        // isEmpty check confirms.
        dvb.getCaOptCtrl().removeListen(listener);

        DLControl dl = dvb.getDLCtrl();
        dl.registerMsgCallback(calls, MessageType.EVENT_SVR_OTHER_PRIVATEDATA.value());
        dl.registerMsgCallback(calls, MessageType.EVENT_DL_ERROR.value());
        PrivateDataMessage data = new PrivateDataMessage();
        // The callback value is the Id's offset from EVENT_PRI_DL_CHANNEL1: that ID plus 2 gives
        // 2.
        data.Id = MessageType.EVENT_PRI_DL_CHANNEL1.value() + 2;
        hidvb.sendMessage(MessageType.EVENT_SVR_OTHER_PRIVATEDATA.value(), 0, 0, data);
        assertEquals(2, calls.next());
        hidvb.sendMessage(MessageType.EVENT_DL_ERROR.value(), 4, 0, null);
        // A download error passes arg1, here 4.
        assertEquals(4, calls.next());

        dvb.getADCtrl().registerMsgCallback(calls, MessageType.EVENT_AD_UPDATE.value());
        hidvb.sendMessage(MessageType.EVENT_AD_UPDATE.value(), 3, 4, null);
        // AD updates pass arg1 and arg2 joined by |.
        assertEquals("3|4", calls.next());
        hidvb.sendMessage(MessageType.EVENT_CA_SCEVENT.value(), 8, 0, null);
        hidvb.sendMessage(MessageType.EVENT_AD_UPDATE.value(), 5, 6, null);
        assertEquals("5|6", calls.next());
        assertTrue(ca.isEmpty());
    }

    @Test
    public void hardwareDefaults() {
        HWControl hw = FCDvb.getInstance(app).getHWCtrl();
        assertEquals(DVBEnum.LINKCODE.LINKCODECABLE0, hw.link);
        // The volume 3 set here does not survive ConfigHwResource, which leaves AudioVol 10,
        // saturation 4, mute 0 and a 1280 by 720 window at the origin.
        hw.setAudioVol(3);
        hw.ConfigHwResource();
        assertEquals(10, (int) hw.values.get("AudioVol"));
        assertEquals(4, (int) hw.values.get("DisplaySaturation"));
        assertEquals(0, (int) hw.values.get("AudioMute"));
        assertArrayEquals(new int[] { 0, 0, 1280, 720 }, hw.windowPos);
    }
}
