/*
 * Seeds hidvb with a cable line-up of three frequencies, three services on 474000, one loader
 * record and two EPG events, then drives the code the way a box would. FCDvbServiceStub's
 * systemReady and systemReady2 run first, then FCDvb's controllers carry one scan through to
 * playback. The list the scan callback receives is what DVBDBOpt stores. The stored programs and
 * dots are what PlayerControl plays, and the first stored program's UUID is the key for the EPG
 * lookup. Results are printed, never asserted.
 */
package com.fc.dvb.example;

import android.app.Application;
import android.hidvb.Audio;
import android.hidvb.CableChDotData;
import android.hidvb.DVBEnum;
import android.hidvb.EPGData;
import android.hidvb.LoaderData;
import android.hidvb.ProgData;
import android.hidvb.hidvb;
import android.os.SystemProperties;
import android.os.VPDJni;

import com.fc.dvb.provider.DVBDBOpt;
import com.syvorix.common.ctrl.EPGControl;
import com.syvorix.common.ctrl.FCChDotData;
import com.syvorix.common.ctrl.FCDvb;
import com.syvorix.common.ctrl.FCDvbDatabase;
import com.syvorix.common.ctrl.FCDvbServiceStub;
import com.syvorix.common.ctrl.FCProgData;
import com.syvorix.common.ctrl.IDvbComCtrl;
import com.syvorix.common.ctrl.PlayerControl;
import com.syvorix.common.util.ConfigMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part, under Robolectric: puts a small line-up into the device stand-in, plays the
 * system server (FCDvbServiceStub) and then an app (FCDvb's controllers), and prints what each
 * step returned. Run it with: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Builds a service on network 100, transport stream 1, with one audio track; AudioExtNum is
     * set to 1 by hand so it agrees with the single entry added to AudioEX.
     */
    private static ProgData service(int id, String name, int videoPid, int audioPid) {
        ProgData p = new ProgData();
        p.ServiceID = id;
        p.TsID = 1;
        p.NetworkID = 100;
        p.ServiceType = 1;
        p.ProgramName = name;
        p.VideoEX.VideoPid = videoPid;
        Audio a = new Audio();
        a.Audiopid = audioPid;
        p.AudioEX.add(a);
        p.AudioExtNum = 1;
        return p;
    }

    /**
     * Duration is kept in seconds, so 30 minutes becomes 1800; every event built here shares the
     * same Mjd.
     */
    private static EPGData event(String name, int startBcd, int minutes) {
        EPGData e = new EPGData();
        e.Name = name;
        e.Mjd = 61390;
        e.StartTime = startBcd;
        e.Duration = minutes * 60;
        return e;
    }

    private static void print(String step, Object result) {
        System.out.println("[example] " + step + ": " + result);
    }

    @Test
    public void run() throws Exception {
        // A new folder per run, named by nanoTime, so databases from an earlier run are not
        // reused; its path, with a trailing slash, goes into ro.sys.cachedb.path before ConfigMgr
        // or the service is created.
        File cacheDir = new File(System.getProperty("java.io.tmpdir"), "dvb-example-" + System.nanoTime());
        SystemProperties.set("ro.sys.cachedb.path", cacheDir.getPath() + "/");
        Application app = RuntimeEnvironment.getApplication();

        // The box's settings: the centre frequency (MHz) and the NIT version it last saw.
        ConfigMgr config = ConfigMgr.getInstance(app);
        // 474 here is in MHz while the line-up uses 474000 for the same frequency; the stored NIT
        // version 5 differs from the stream's 6 set below, which FCDvbServiceStubTest shows makes
        // isNeedSearch answer true.
        config.setDefaultFreq(474);
        config.setNitVersion(5);

        // The line-up the box receives.
        hidvb.reset();
        // TsID is the frequency divided by 8000, truncated: 474000 gives 59, 482000 gives 60 and
        // 490000 gives 61.
        for (long freq : new long[] { 474000, 482000, 490000 }) {
            CableChDotData dot = new CableChDotData();
            dot.Frequency = freq;
            dot.SymbolRate = 6875000;
            dot.Modulation = 2;
            dot.NetworkID = 100;
            dot.TsID = (int) (freq / 8000);
            hidvb.cableChDots.add(dot);
        }
        // Only 474000 carries services, which is why the single-frequency scan further down is run
        // on it.
        hidvb.services.put(474000L, new ArrayList<ProgData>(Arrays.asList(
                service(101, "News", 0x100, 0x101), service(102, "Sport", 0x200, 0x201),
                service(103, "Radio", 0, 0x301))));
        // Region flag 1 is what getControlRegion reports after systemReady2, because caType below
        // is not MG.
        hidvb.nitVersion = 6;
        hidvb.regionFlag = 1;
        LoaderData loader = new LoaderData();
        loader.FactoryID = 3;
        loader.HardwareVer = 2;
        // getOTALoaderInfo reports SoftVer 0x12 as 18; with the box info 3|2|11|1500 set below,
        // isNeedOTAUpgrade answers true, as FCDvbServiceStubTest expects for the same values.
        loader.SoftVer = 0x12;
        loader.StartSN = 1000;
        loader.EndSN = 2000;
        loader.downloadDate = 20261201;
        hidvb.loader = loader;
        hidvb.epg.put(101, new ArrayList<EPGData>(Arrays.asList(
                event("Morning news", 0x0800, 30), event("Weather", 0x0830, 10))));
        // The stream's clock runs 5 minutes ahead of the host's: systemReady2's TDT sync sets the
        // clock from it, which also lets Robolectric's clock (and the sync's timeout) move on.
        hidvb.streamTime = System.currentTimeMillis() + 5 * 60 * 1000;
        // With a CA type other than MG, systemReady2 keeps the NIT region instead of playing a
        // stored program.
        hidvb.caType = DVBEnum.CATYPE.UNKNOW.value();
        VPDJni.softVersion = "HDV-C-0100";

        // As the system server.
        FCDvbServiceStub service = new FCDvbServiceStub(app);
        // systemReady reads the loader and the NIT version that the three queries below report, so
        // it runs first.
        service.systemReady();
        service.systemReady2();
        print("isNeedSearch", service.isNeedSearch());
        print("getControlRegion", service.getControlRegion());
        print("getOTALoaderInfo", service.getOTALoaderInfo());
        // The |-separated fields are factory, hardware, software version and serial number, set
        // against the loader's factory 3, hardware 2, version and serial range 1000 to 2000.
        service.setStbLoaderinfo("3|2|11|1500");
        print("isNeedOTAUpgrade (box 3|2|11|1500)", service.isNeedOTAUpgrade());

        // As an app: scan one frequency.
        FCDvb dvb = FCDvb.getInstance(app);
        IDvbComCtrl ctrl = dvb.getDvbComCtrl();
        final ArrayList<FCProgData> found = new ArrayList<FCProgData>();
        final CountDownLatch done = new CountDownLatch(1);
        // Registered for the single-scan end message only; its data is the list of found programs,
        // and the countDown wakes the wait below.
        ctrl.RegisterMsgCallback((msgId, data) -> {
            found.addAll((ArrayList<FCProgData>) data);
            done.countDown();
        }, DVBEnum.MessageType.EVENT_SEARCH_SINGLEEND.value());
        FCChDotData dot = new FCChDotData();
        dot.Frequency = 474000;
        print("startScan(SINGLE, 474000)", ctrl.startScan(DVBEnum.SCANTYPE.SINGLE, dot));
        // Waits at most 10 seconds; if the end message never comes, found stays empty and the
        // callback side of the printed count is 0.
        done.await(10, TimeUnit.SECONDS);
        ctrl.stopScan1();
        FCDvbDatabase db = dvb.getDvbDatabase();
        // Compares the programs FCDvbDatabase holds in memory after the scan with the number the
        // callback received.
        print("programs stored / sent to the callback", db.getProgramDataCount() + " / " + found.size());

        // Save them in the channel database and read them back.
        DVBDBOpt opt = DVBDBOpt.getInstance(app);
        ArrayList<FCChDotData> dots = new ArrayList<FCChDotData>();
        // Copies the dots the scan left in FCDvbDatabase, so the stored dots cover the stored
        // programs' frequency.
        for (int i = 0; i < db.getChotDataCount(); i++) {
            dots.add(db.getChotData(i));
        }
        // addChDotData2 takes FCChDotData values; addChDotData takes DBNode values such as
        // CableChDotData.
        opt.addChDotData2(dots);
        opt.addProgData(found);
        ArrayList<FCProgData> progs = opt.queryAllProgs();
        for (FCProgData p : progs) {
            print("queryAllProgs", p.ProgramName + " " + p.getUUID() + " video " + p.VideoEX.VideoPid);
        }

        // Play the first program, then read its present event.
        PlayerControl player = dvb.getPlayerCtrl();
        // StartPlay takes an index into the list set here, 0 being the first stored program; the
        // dots read back from the channel database are set beside it.
        player.setPlayList(progs);
        player.setChDotData(opt.queryAllChDots());
        player.StartPlay(0);
        // playing stays null if nothing started, hence the guard.
        print("playing", player.playing == null ? null : player.playing.ProgramName);
        EPGControl epg = dvb.getEPGCtrl();
        // The events were filed under service 101, News, and the stored program's UUID is the key
        // EPGControl finds them by.
        EPGData present = epg.getPEvent(progs.get(0).getUUID());
        print("present event", present == null ? null : present.Name);
    }
}
