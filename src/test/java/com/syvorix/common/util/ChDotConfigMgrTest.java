/*
 * Writes a channel-plan XML to the fixed config path and checks that loadChDotXml reads the
 * bandwidth and symbol rate and expands each begin-end range into a list of frequencies: 474000 to
 * 486000 gives three entries 6000 apart, and a range whose begin equals its end gives one. Once
 * the file is deleted, the loader returns bandwidth 8, symbol rate 0 and an empty list.
 */
package com.syvorix.common.util;

import static org.junit.Assert.assertEquals;

import com.syvorix.test.DvbTestCase;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

public class ChDotConfigMgrTest extends DvbTestCase {
    private static final File PLAN = new File("/fc/config/dvb_chdot.xml");

    @Test
    public void planFileGivesTheSteppedListAndAMissingFileTheDefaults() throws Exception {
        PLAN.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(PLAN)) {
            w.write("<chdotlist bandwidth=\"6\" symbolRate=\"6875\">"
                    + "<chdot><begin>474000</begin><end>486000</end></chdot>"
                    + "<chdot><begin>610000</begin><end>610000</end></chdot></chdotlist>");
        }
        try {
            ChDotConfig plan = new ChDotConfigMgr().loadChDotXml();
            assertEquals(6, plan.bandWidth);
            assertEquals(6875, plan.symbolRate);
            assertEquals(Arrays.asList(474000L, 480000L, 486000L, 610000L), plan.chDotList);
        } finally {
            // Deleting in finally ensures the defaults check and later tests see no plan file.
            PLAN.delete();
        }

        ChDotConfig defaults = new ChDotConfigMgr().loadChDotXml();
        assertEquals(8, defaults.bandWidth);
        assertEquals(0, defaults.symbolRate);
        assertEquals(0, defaults.chDotList.size());
    }
}
