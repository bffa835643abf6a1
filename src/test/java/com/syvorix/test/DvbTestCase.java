package com.syvorix.test;

import android.app.Application;
import android.hidvb.hidvb;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.VPDJni;

import com.syvorix.common.util.OnMsgCallback;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Base of the tests: the cache database in a fresh temporary folder, an empty line-up in the
 * device stand-in, and a callback that waits for what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DvbTestCase {
    protected static final File TMP = new File(System.getProperty("java.io.tmpdir"), "dvb-test");

    static {
        delete(TMP);
        TMP.mkdirs();
    }

    protected Application app;

    protected static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                delete(c);
            }
        }
        f.delete();
    }

    @Before
    public void setUpBox() {
        SystemProperties.set("ro.sys.cachedb.path", TMP.getPath() + "/");
        app = RuntimeEnvironment.getApplication();
        hidvb.reset();
        VPDJni.softVersion = null;
    }

    /**
     * Lets Robolectric's clock follow real time, as the box's does, so that delayed messages (the
     * boot-time service's scan timeouts) come due.
     */
    protected static void runClock() {
        Thread ticker = new Thread(() -> {
            while (true) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
    }

    /** Records each (id, data) it gets; next() waits for one. */
    public static class Calls implements OnMsgCallback {
        private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

        @Override
        public void onMsgCallback(long id, Object data) {
            queue.add(new Object[] { id, data == null ? "null" : data });
        }

        /** The data of the next call, or fails after 10 s. */
        public Object next() throws InterruptedException {
            Object[] call = queue.poll(10, TimeUnit.SECONDS);
            if (call == null) {
                throw new AssertionError("no callback");
            }
            return call[1];
        }

        public boolean isEmpty() {
            return queue.isEmpty();
        }
    }
}
