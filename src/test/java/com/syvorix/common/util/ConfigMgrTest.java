/*
 * Tests ConfigMgr and FCCacheConfigUtil against the cache database. Before each test,
 * freshDatabase deletes cache.db and the seed folder and points the seed path at that folder. The
 * tests cover reading back values written earlier, concurrent writes and reads, defaults and
 * fallbacks when a key is unset or not numeric, and the one-time seeding of a new database from
 * cache.properties.
 */
package com.syvorix.common.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import com.syvorix.test.DvbTestCase;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigMgrTest extends DvbTestCase {
    private final File seedDir = new File(TMP, "seed");

    @Before
    public void freshDatabase() {
        delete(seedDir);
        new File(TMP, "cache.db").delete();
        SystemProperties.set("fc.config.prop_path", seedDir.getPath() + "/");
    }

    @Test
    public void valueSetReadsBackInAFreshRead() {
        ConfigMgr.getInstance(app).setDefaultFreq(474);
        ConfigMgr.getInstance(app).setBATBouquetid("1:2");
        // setDefaultFreq stores the value as the string under the CENTER_FREQ key.
        assertEquals("474", FCCacheConfigUtil.getConf(app, "CENTER_FREQ"));
        assertEquals(474, ConfigMgr.getInstance(app).getDefaultFreq());
        assertEquals("1:2", ConfigMgr.getInstance(app).getBATBouquetid());
    }

    @Test
    public void threadsReadingAndWritingAtOnceLoseNoValue() throws Exception {
        // Each of four threads writes and reads back 50 keys of its own; lost counts every read
        // that did not return the value just written.
        AtomicInteger lost = new AtomicInteger();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            String prefix = "T" + t + "_";
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 50; i++) {
                    FCCacheConfigUtil.setConf(app, prefix + i, "v" + i);
                    if (!("v" + i).equals(FCCacheConfigUtil.getConf(app, prefix + i))) {
                        lost.incrementAndGet();
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(0, lost.get());
    }

    @Test
    public void defaultsFallbacksAndBadValues() {
        ConfigMgr config = ConfigMgr.getInstance(app);
        // These are the values returned while the database holds none of these keys.
        assertEquals(6875, config.getDefaultSymbolRate());
        assertEquals(602, config.getNXDowndloadFreq());
        assertEquals(2, config.getDefaultQAMType());
        assertEquals(-1, config.getNitVersion());
        assertEquals("-C", config.getDvbType());
        assertEquals("096123", config.getManagePwd());
        assertEquals("", config.getAreaCode());

        config.setDefaultFreq(482);
        // With OTA_FREQ unset, both the OTA and the BAT frequency fall back to the default
        // frequency; setting OTA_FREQ then overrides it.
        assertEquals(482, config.getOTAFreq());
        assertEquals(482, config.getBatFreq());
        FCCacheConfigUtil.setConf(app, "OTA_FREQ", "602");
        assertEquals(602, config.getOTAFreq());

        FCCacheConfigUtil.setConf(app, "NIT_VER", "abc");
        // A non-numeric NIT_VER reads as 0, unlike an unset one, which reads -1.
        assertEquals(0, config.getNitVersion());
    }

    @Test
    public void cachePropertiesSeedsANewDatabaseOnce() throws Exception {
        seedDir.mkdirs();
        File seed = new File(seedDir, "cache.properties");
        try (FileWriter w = new FileWriter(seed)) {
            // The seed file is read when the new database is created.
            w.write("CENTER_FREQ=506\nDVB_TYPE=-T\n");
        }
        assertEquals(506, ConfigMgr.getInstance(app).getDefaultFreq());
        assertEquals("-T", ConfigMgr.getInstance(app).getDvbType());

        try (FileWriter w = new FileWriter(seed)) {
            w.write("CENTER_FREQ=999\n");
        }
        // Rewriting the seed file changes nothing, because the database was already seeded and
        // keeps 506.
        assertEquals(506, ConfigMgr.getInstance(app).getDefaultFreq());
    }
}
