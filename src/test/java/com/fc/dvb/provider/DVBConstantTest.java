/*
 * Checks that DVBConstant reads the DVB type, NIT version and region code from the cache config
 * settings.
 */
package com.fc.dvb.provider;

import static org.junit.Assert.assertEquals;

import com.syvorix.common.util.DVBTYPE;
import com.syvorix.common.util.FCCacheConfigUtil;
import com.syvorix.test.DvbTestCase;

import org.junit.Test;

public class DVBConstantTest extends DvbTestCase {

    @Test
    public void typeNitVersionAndRegionFromTheSettings() {
        // The value -t selects DVBT; the other two strings are read as numbers.
        FCCacheConfigUtil.setConf(app, "DVB_TYPE", "-t");
        FCCacheConfigUtil.setConf(app, "NIT_VER", "7");
        FCCacheConfigUtil.setConf(app, "AREA_CODE", "42");
        DVBConstant constant = DVBConstant.getInstance(app);
        assertEquals(DVBTYPE.DVBT, constant.getDVBType());
        assertEquals(7, constant.getNitVer());
        assertEquals(42, constant.getRegionCode());
    }
}
