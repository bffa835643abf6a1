/*
 * Checks FCDvbServiceStub's system-server side. The tests cover what systemReady reads from
 * hidvb's loader and NIT data, the OTA upgrade decision, and what systemReady2 does on MG and
 * non-MG boxes. They also cover the NIT scan a TCD box starts, the region code from city_conf and
 * the launch of the search app. Each test starts from the line-up built in lineUp: two dots, a
 * signal reading on 482000, NIT version 6 in the stream against 5 stored, region flag 1 and a
 * loader record.
 */
package com.syvorix.common.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hidvb.Audio;
import android.hidvb.CableChDotData;
import android.hidvb.DVBEnum;
import android.hidvb.DVBEnum.MessageType;
import android.hidvb.LoaderData;
import android.hidvb.hidvb;
import android.os.VPDJni;

import com.fc.dvb.provider.DVBDBOpt;
import com.syvorix.common.util.ConfigMgr;
import com.syvorix.common.util.FCCacheConfigUtil;
import com.syvorix.test.DvbTestCase;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FCDvbServiceStubTest extends DvbTestCase {
    /**
     * An absolute path that the region-code test writes and then deletes; with no file,
     * getRegionCode gives 0.
     */
    private static final File CITY_CONF = new File("/fc/config/city_conf.properties");

    @Before
    public void lineUp() {
        runClock();
        for (long freq : new long[] { 474000, 482000 }) {
            CableChDotData dot = new CableChDotData();
            dot.Frequency = freq;
            hidvb.cableChDots.add(dot);
        }
        // The first of the three values, 50, is what getSignalStrength reports once a program on
        // 482000 plays.
        hidvb.signal.put(482000L, new int[] { 50, 20, 80 });
        hidvb.nitVersion = 6;
        hidvb.regionFlag = 1;
        hidvb.cardSerial = "8000";
        LoaderData loader = new LoaderData();
        loader.FactoryID = 3;
        loader.HardwareVer = 2;
        loader.SoftVer = 0x12;
        loader.StartSN = 1000;
        loader.EndSN = 2000;
        loader.downloadDate = 20261201;
        hidvb.loader = loader;
        ConfigMgr.getInstance(app).setDefaultFreq(474);
        ConfigMgr.getInstance(app).setNitVersion(5);
    }

    @Test
    public void systemReadyReadsTheLoaderAndTheNitVersion() throws Exception {
        FCDvbServiceStub service = new FCDvbServiceStub(app);
        service.systemReady();
        // Stream NIT 6 against the stored 5 asks for a search; the OTA info lists factory,
        // hardware, version, serial start, serial end and download date, with SoftVer 0x12 shown
        // as 18.
        assertTrue(service.isNeedSearch());
        assertEquals(1, service.getControlRegion());
        assertEquals("3|2|18|1000|2000|20261201", service.getOTALoaderInfo());
        assertTrue(service.isSupportOTA());

        IDvbComCtrl ctrl = FCDvb.getInstance(app).getDvbComCtrl();
        Calls nit = new Calls();
        ctrl.RegisterMsgCallback(nit, MessageType.EVENT_SEARCH_NITEND.value());
        // A NIT scan on 474000 reports both dots of the line-up.
        ctrl.connect(ScanTest.dot(474000));
        ctrl.startScan(DVBEnum.SCANTYPE.NIT);
        assertEquals(2, ((List<?>) nit.next()).size());
        ctrl.stopScan1();

        // Box info runs factory, hardware, version, serial: 3|2|11|1500 gets the upgrade, while
        // factory 4, version 12 or serial 2001 gets none.
        service.setStbLoaderinfo("3|2|11|1500");
        assertTrue(service.isNeedOTAUpgrade());
        service.setStbLoaderinfo("4|2|11|1500");
        assertFalse(service.isNeedOTAUpgrade());
        service.setStbLoaderinfo("3|2|12|1500");
        assertFalse(service.isNeedOTAUpgrade());
        service.setStbLoaderinfo("3|2|11|2001");
        assertFalse(service.isNeedOTAUpgrade());
    }

    @Test
    public void otaVersionWithHexLettersOffersNoUpgrade() {
        // With SoftVer 0x1A, the same box info that gets an upgrade in the test above gets none.
        hidvb.loader.SoftVer = 0x1A;
        FCDvbServiceStub service = new FCDvbServiceStub(app);
        service.systemReady();
        service.setStbLoaderinfo("3|2|11|1500");
        assertFalse(service.isNeedOTAUpgrade());
    }

    @Test
    public void systemReady2KeepsTheNitRegionOnANonMgBox() {
        FCDvbServiceStub service = new FCDvbServiceStub(app);
        service.systemReady();
        service.systemReady2();
        // Without the MG CA type, the region from the NIT flag stays 1.
        assertEquals(1, service.getControlRegion());
    }

    @Test
    public void systemReady2PlaysTheLockedProgramOnAnMgBox() {
        // Storing NIT version 6, the same as the stream's, means no search is needed, and
        // systemReady2 goes on to play the stored program.
        hidvb.caType = DVBEnum.CATYPE.MG.value();
        ConfigMgr.getInstance(app).setNitVersion(6);
        FCProgData prog = new FCProgData();
        prog.frequency = 482000;
        prog.ProgramName = "Locked";
        prog.ProgProperty = 1;
        prog.AudioEX.add(new Audio());
        prog.AudioExtNum = 1;
        // The dot is built from the line-up's 482000 entry, the program's frequency.
        FCChDotData dot = new FCChDotData(hidvb.cableChDots.get(1));
        DVBDBOpt.getInstance(app).addProgData(new ArrayList<FCProgData>(Arrays.asList(prog)));
        DVBDBOpt.getInstance(app).addChDotData2(new ArrayList<FCChDotData>(Arrays.asList(dot)));

        FCDvbServiceStub service = new FCDvbServiceStub(app);
        service.systemReady();
        assertFalse(service.isNeedSearch());
        service.systemReady2();
        // Strength 50 is hidvb.signal's first value for 482000, so the tuner was moved to the
        // program's frequency.
        assertEquals(50, FCDvb.getInstance(app).getMultiplexer().getSignalStrength());
    }

    @Test
    public void ftScanWithoutDataScansNitOnTheCentreFrequency() throws Exception {
        VPDJni.softVersion = "HDV-TCD-0100";
        // A TCD box whose stored and stream NIT versions differ in the top byte; systemReady
        // itself starts a NIT scan, with no startScan call, and its end message lists both dots.
        FCCacheConfigUtil.setConf(app, "OTA_FREQ", "482");
        ConfigMgr.getInstance(app).setNitVersion(0x01000005);
        hidvb.nitVersion = 0x02000005;
        hidvb.regionFlag = 2;
        Calls nit = new Calls();
        FCDvb.getInstance(app).getDvbComCtrl().RegisterMsgCallback(nit, MessageType.EVENT_SEARCH_NITEND.value());
        FCDvbServiceStub service = new FCDvbServiceStub(app);
        service.systemReady();
        assertEquals(2, ((List<?>) nit.next()).size());
        assertTrue(service.isNeedSearch());
        // The region comes from the stream's flag, now 2.
        assertEquals(2, service.getControlRegion());
    }

    @Test
    public void regionCodeFromCityConf() throws Exception {
        CITY_CONF.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(CITY_CONF)) {
            w.write("region_code=12\n");
        }
        try {
            assertEquals(12, FCDvbServiceStub.getRegionCode());
            new FCDvbServiceStub(app);
            // Constructing the service copies the file's region code into hidvb's platform info.
            assertEquals(12, hidvb.GetInstance().platformInfo.regionCode);
        } finally {
            CITY_CONF.delete();
        }
        // Once the file is deleted, the region code falls back to 0.
        assertEquals(0, FCDvbServiceStub.getRegionCode());
    }

    @Test
    public void goToSearchStartsTheSearchApp() {
        FCDvbServiceStub service = new FCDvbServiceStub(app);
        service.goToSearch();
        // With no launcher activity for the search package, goToSearch starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.syvorix.search");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.syvorix.search";
        info.activityInfo.name = "com.syvorix.search.SearchActivity";
        // Once the package manager resolves the launcher intent, goToSearch starts that activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        service.goToSearch();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.syvorix.search.SearchActivity", started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the start is made from the application
        // context, not from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
