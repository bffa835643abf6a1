/*
 * Checks FCSharedPres with and without an installed package named com.fc.setting. The package is
 * added through Robolectric's shadow package manager, with its data directory under the test
 * base's TMP folder. With it, the old password, the new password and the audio parameter read back
 * as written. Without it, the getters return fixed defaults even right after a write.
 */
package com.syvorix.util.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.syvorix.test.DvbTestCase;

import org.junit.Test;

import java.io.File;

public class FCSharedPresTest extends DvbTestCase {

    @Test
    public void withTheSettingsAppValuesReadBack() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.fc.setting";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.fc.setting";
        info.applicationInfo.dataDir = new File(TMP, "setting").getPath();
        shadowOf(app.getPackageManager()).installPackage(info);

        // Before any write the audio parameter reads 0 here, while without the package it reads 1,
        // so the two setups give different defaults.
        assertEquals(0, FCSharedPres.getSysParamterAudio(app));
        FCSharedPres.setSys_oldPass(app, "111111");
        FCSharedPres.setSys_newPass(app, "222222");
        FCSharedPres.setSys_paramterAudio(app, 3);
        assertEquals("111111", FCSharedPres.getSysOldPasswd(app));
        assertEquals("222222", FCSharedPres.getSysCurrentPasswd(app));
        assertEquals(3, FCSharedPres.getSysParamterAudio(app));
    }

    @Test
    public void withoutItTheDefaults() {
        FCSharedPres.setSys_newPass(app, "222222");
        // The new password written just above does not read back: the current one stays empty and
        // the old one reads 000000.
        assertEquals("000000", FCSharedPres.getSysOldPasswd(app));
        assertEquals("", FCSharedPres.getSysCurrentPasswd(app));
        assertEquals(1, FCSharedPres.getSysParamterAudio(app));
    }
}
