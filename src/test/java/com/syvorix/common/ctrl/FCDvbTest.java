/*
 * Tests FCDvb's message dispatch and its platform setup. Messages are posted through
 * hidvb.sendMessage and reach the listeners registered for their id. Each test registers
 * listeners, posts messages and then calls drain, so every earlier message has been handled before
 * it reads the shared got queue. The @Before method sets the software version and the NIT_VER and
 * AREA_CODE config values that the platform test reads back through platformInfo.
 */
package com.syvorix.common.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hidvb.DVBEnum;
import android.hidvb.DeviceInfo;
import android.hidvb.PlatformInfo;
import android.hidvb.hidvb;
import android.os.VPDJni;

import com.syvorix.common.util.DVBTYPE;
import com.syvorix.common.util.FCCacheConfigUtil;
import com.syvorix.test.DvbTestCase;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FCDvbTest extends DvbTestCase {
    /**
     * Holds the arg1 of each message that reaches listener, in arrival order; poll returns null
     * once it is empty, so assertNull proves nothing further arrived.
     */
    private final LinkedBlockingQueue<Integer> got = new LinkedBlockingQueue<Integer>();
    private final MessageListener listener = (what, arg1, arg2, obj) -> got.add(arg1);

    @Before
    public void box() {
        // The surrounding spaces are intended: the platform test expects softVer without them.
        VPDJni.softVersion = " HDV-C-0100 ";
        FCCacheConfigUtil.setConf(app, "NIT_VER", "9");
        FCCacheConfigUtil.setConf(app, "AREA_CODE", "12");
    }

    /** Sends a last message and waits for it: all sent before it have been handled. */
    private void drain(FCDvb dvb) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        MessageListener last = (what, arg1, arg2, obj) -> done.countDown();
        dvb.RegisterMessageHandler(999, last, 0);
        hidvb.sendMessage(999, 0, 0, null);
        // The 10 s bound makes a stuck dispatch fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Removing the id 999 listener keeps it from carrying over into the next drain call.
        dvb.UnRegisterMessageHandler(999, last, 0);
    }

    @Test
    public void messagesReachTheListenersOfTheirIdUntilUnregistered() throws Exception {
        FCDvb dvb = FCDvb.getInstance(app);
        dvb.RegisterMessageHandler(500, listener, 0);
        // The same listener is registered twice; the single value 1 polled afterwards shows it is
        // called only once per message.
        dvb.RegisterMessageHandler(500, listener, 0);
        hidvb.sendMessage(500, 1, 0, null);
        // No listener is registered for id 501, so its arg1 of 2 must never reach the queue.
        hidvb.sendMessage(501, 2, 0, null);
        drain(dvb);
        assertEquals(1, (int) got.poll());
        assertNull(got.poll());

        // One unregister is enough even after the double registration, as the empty queue after
        // message 3 shows.
        dvb.UnRegisterMessageHandler(500, listener, 0);
        hidvb.sendMessage(500, 3, 0, null);
        drain(dvb);
        assertNull(got.poll());
    }

    @Test
    public void aListenerThatThrowsIsDroppedAndTheNextStillGetsTheMessage() throws Exception {
        FCDvb dvb = FCDvb.getInstance(app);
        // This listener records its arg1 and then throws, so the test can see whether it is called
        // again.
        dvb.RegisterMessageHandler(600, (what, arg1, arg2, obj) -> {
            got.add(arg1);
            throw new IllegalStateException();
        }, 0);
        dvb.RegisterMessageHandler(600, listener, 0);
        hidvb.sendMessage(600, 1, 0, null);
        hidvb.sendMessage(600, 2, 0, null);
        drain(dvb);
        // Expected order: 1 from the throwing listener, 1 from the next listener, then 2 from the
        // next listener only, because the thrower was dropped after its first exception.
        assertEquals(1, (int) got.poll());
        assertEquals(1, (int) got.poll());
        assertEquals(2, (int) got.poll());
        assertNull(got.poll());
    }

    @Test
    public void aListenerUnregisteredOnAnotherThreadDuringDispatchSkipsNoOther() throws Exception {
        FCDvb dvb = FCDvb.getInstance(app);
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch unregistered = new CountDownLatch(1);
        // Blocks the dispatch thread for up to 1 s, so the unregister below runs while the
        // listeners for 650 are still being walked.
        MessageListener first = (what, arg1, arg2, obj) -> {
            running.countDown();
            try {
                unregistered.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        };
        dvb.RegisterMessageHandler(650, first, 0);
        dvb.RegisterMessageHandler(650, listener, 0);
        hidvb.sendMessage(650, 1, 0, null);
        assertTrue(running.await(10, TimeUnit.SECONDS));
        dvb.UnRegisterMessageHandler(650, first, 0);
        unregistered.countDown();
        drain(dvb);
        // The second listener still gets the message, so removing first during dispatch does not
        // make the walk skip the following entry.
        assertEquals(1, (int) got.poll());
    }

    @Test
    public void clearEventDropsQueuedMessages() throws Exception {
        FCDvb dvb = FCDvb.getInstance(app);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch blocked = new CountDownLatch(1);
        // Blocks the dispatch thread so the message for 701 stays queued until clearEvent has run.
        dvb.RegisterMessageHandler(700, (what, arg1, arg2, obj) -> {
            blocked.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }, 0);
        dvb.RegisterMessageHandler(701, listener, 0);
        hidvb.sendMessage(700, 0, 0, null);
        assertTrue(blocked.await(10, TimeUnit.SECONDS));
        hidvb.sendMessage(701, 1, 0, null);
        dvb.clearEvent(701);
        release.countDown();
        drain(dvb);
        // Nothing arrives, because clearEvent removed the queued 701 message before the handler
        // was released.
        assertNull(got.poll());
    }

    @Test
    public void platformInfoControllersAndLinkCodeByType() {
        FCDvb dvb = FCDvb.getInstance(app);
        PlatformInfo info = hidvb.GetInstance().platformInfo;
        // With the default type, dvbType reads 0 and the cable link code and CableControl follow.
        assertEquals(0, info.dvbType);
        assertTrue(info.isInDemod);
        assertEquals("HDV-C-0100", info.softVer);
        assertEquals(9, info.nitVer);
        assertEquals(12, info.regionCode);
        dvb.setRegionCode(34);
        assertEquals(34, hidvb.GetInstance().platformInfo.regionCode);

        assertEquals(DVBEnum.LINKCODE.LINKCODECABLE0, dvb.getLinkCode());
        assertTrue(dvb.getDvbComCtrl() instanceof CableControl);
        // On cable, a single object serves as both the common control and the multiplexer.
        assertSame(dvb.getDvbComCtrl(), dvb.getMultiplexer());
        try {
            dvb.setDvbType(DVBTYPE.DVBT);
            assertEquals(DVBEnum.LINKCODE.LINKCODETER0, dvb.getLinkCode());
            assertTrue(dvb.getDvbComCtrl() instanceof TerControl);
            dvb.setDvbType(DVBTYPE.DVBS);
            assertEquals(DVBEnum.LINKCODE.LINKCODESAT0, dvb.getLinkCode());
            // Satellite has a link code but no common control.
            assertNull(dvb.getDvbComCtrl());
        } finally {
            // Restores cable so that later tests using the shared instance start from the default
            // type.
            dvb.setDvbType(DVBTYPE.DVBC);
        }

        DeviceInfo device = new DeviceInfo();
        dvb.setDeviceInfo(device);
        // The DeviceInfo passed in is kept as the same object in the upload info.
        assertSame(device, dvb.getUploadInfo().deviceInfo);
    }
}
