/*
 * Runs the boot-time DVB checks of a set-top box: it tunes the front end, runs loader, NIT, LI, FT
 * and region table scans, and reports the results as OTA-upgrade, search-needed and region
 * answers. Each scan goes through startScan, which registers mCheckCallback, starts the scan and
 * blocks the calling thread in a one-second sleep loop. That loop ends when the volatile
 * isSearchCallbacked flag is set, either by that callback or by a timeout message on the
 * DVBService handler thread. The callback and searchTimeout write the shared fields mOTAData,
 * isNeedSearch, isFtNoData and containRegion, which doNitSearch and the public getters read
 * afterwards. systemReady creates the handler thread, so it must run before any scan and before
 * systemReady2 takes its time-sync path. The constructor fixes mSoftVer, whose build tags such as
 * -TCD-, -HUZ- or -LSJ- decide which scans run.
 */
package com.syvorix.common.ctrl;

import android.content.Context;
import android.content.Intent;
import android.hidvb.DVBEnum;
import android.hidvb.LoaderData;
import android.hidvb.Player;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import com.syvorix.common.util.ConfigMgr;
import com.syvorix.common.util.Constants;
import com.syvorix.common.util.OnMsgCallback;
import com.fc.dvb.provider.DVBDBOpt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
***********************************************************************
* @file            FCDvbServiceStub.java
* 
* @brief           get dvb ota info to search
* 
***********************************************************************
*/
public class FCDvbServiceStub{
    public static final String TAG = "FCDvbServiceStub";

    /**
     * How long syncDVBTime waits, in ms, for its handler message; no callback is registered for
     * the time sync, so only this message ends that wait.
     */
    private static final int STB_TIMEOUT = 4000;
    /**
     * Longest wait for a scan's end event; after it, searchTimeout stops the scan and sets
     * containRegion to 0.
     */
    private static final int SEARCH_TIMEOUT = 3000;

    /**
     * The STB message only releases the waiting loop, while the SEARCH message runs searchTimeout.
     */
    private static final int STB_MSG_WHAT = 1;
    private static final int SEARCH_MSG_WHAT = 2;
    
    /**
     * True when the NIT version check in mCheckCallback asks for a new channel search, or when
     * systemReady skips the NIT scan.
     */
    private boolean isNeedSearch = false;
    /**
     * Read only in systemReady, where it forces isNeedSearch instead of a scan.
     */
    private boolean isScanftImm = false;
    /**
     * Set by mCheckCallback when an FT scan reports no data; doNitSearch then follows with a NIT
     * scan.
     */
    private boolean isFtNoData = false;
    /**
     * -1 until a scan ends; 0 after any scan timeout; otherwise the flag read from the DVB
     * database at the end of an LI, NIT or FT scan.
     */
    private int containRegion = -1;
    /**
     * Loader data as six '|'-separated fields; built once, and not rebuilt when mOTAData changes
     * later.
     */
    private String mOTAInfo;
    /**
     * The box's own loader info, given from outside; checkOTAUpdate reads its first four
     * '|'-separated fields as factory, hardware, software version and serial.
     */
    private String mStbInfo;
    /**
     * Upper-cased, so tag checks such as -TCD- match whatever case the version string uses.
     */
    private String mSoftVer;
    private Context mContext;
    private FCDvb mDvb;
    private PlayerControl mPlayCtrl;
    private IDvbComCtrl mDvbComCtrl;
    private Handler mDvbHandler;
    
    /**
     * Program picked by updateProgInfo and the channel point sharing its frequency; both keep
     * earlier values when nothing matches.
     */
    private FCProgData mProgData;
    private FCChDotData mChDotData;
    
    /**
     * Set only by a loader end event whose FactoryID and HardwareVer are both non-zero.
     */
    private LoaderData mOTAData;
    private boolean isAreacodeChanged;
    private boolean isCardChanged;
    /**
     * CA type stored on an earlier boot; it is read here before systemReady stores the current
     * type, so the comparison in systemReady sees the old value.
     */
    private Integer savedcatype;

    /**
     *  {@hide}
    **/
    public FCDvbServiceStub(Context context) {
        Log.e(TAG, "FCDvbServiceStub constructor in ...");

        mContext = context;
        
        // Only the value "1" counts as true; a missing property reads as "0".
        isAreacodeChanged = SystemProperties.get("persist.sys.areacode.ischanged", "0").equals("1");
        isCardChanged = SystemProperties.get("persist.sys.card.ischanged", "0").equals("1");
        // Defaults to the UNKNOW CA type, which systemReady accepts like a matching type, so the
        // NIT scan still runs.
        savedcatype = SystemProperties.getInt("persist.sys.savedcatype", DVBEnum.CATYPE.UNKNOW.value());
        Log.e(TAG, "get param in constrant:areacode change:" + isAreacodeChanged + " card change:" + isCardChanged + " saved catype:" + savedcatype);
        mDvb = FCDvb.getInstance(mContext);
        mSoftVer = FCDvb.getSoftwareVersion().toUpperCase();
        Log.e(TAG, "get mSoftVer = " + mSoftVer);
        if( mSoftVer != null && mSoftVer.contains("-TCD-")){
            if(isAreacodeChanged || isCardChanged){
                // On -TCD- builds, a flagged area or card change makes systemReady report a search
                // as needed instead of scanning.
                isScanftImm = true;
                SystemProperties.set("persist.sys.areacode.ischanged", "0");
            }
            // Every -TCD- boot records the current area code and FTP id in persistent properties.
            SystemProperties.set("persist.sys.osupdate.areacode", ConfigMgr.getInstance(context).getAreaCode());
            SystemProperties.set("persist.sys.osupdate.ftpid", ConfigMgr.getInstance(context).getFTPID());
            Log.e(TAG, "reset properties done ...");
        }

        // getRegionCode gives 0 when the config file or its key is missing or unreadable, and that
        // 0 is still passed to setRegionCode.
        int regionCode = getRegionCode();
        mDvb.setRegionCode(regionCode);
        Log.e(TAG, "get regionCode = "+ regionCode);

        Log.e(TAG, "FCDvbServiceStub constructor... end");
    }

    /**
     *  {@hide}
    **/
    public void setStbLoaderinfo( String loaderinfo ){
        Log.e(TAG, "set stbLoaderinfo = "+ loaderinfo);
        mStbInfo = loaderinfo;
    }

    /**
     * {@hide}
     */
    private void updateProgInfo(){
        // Picks the first program in database order that is locked or, on -HN- builds, whose
        // provider name contains HNMTV, then the first channel point with the same frequency. When
        // either list is empty or nothing matches, mProgData and mChDotData keep their earlier
        // values, which start as null.
        Log.d(TAG, " updateProgInfo ...");
        ArrayList<FCChDotData> ChDotList = DVBDBOpt.getInstance(mContext).queryAllChDots();
        ArrayList<FCProgData> ProgDataList = DVBDBOpt.getInstance(mContext).queryAllProgs();
        if (  ChDotList == null || ChDotList.size() == 0
                || ProgDataList == null || ProgDataList.size() == 0) {
            Log.e(TAG, " progdata is null.");
            return;
        }

        String softVer = FCDvb.getSoftwareVersion().toUpperCase();

        for (FCProgData progData : ProgDataList) {
            if (softVer != null && softVer.contains("-HN-")
                    && progData.ProviderName != null && progData.ProviderName.contains("HNMTV")) {
                mProgData = progData;
                break;
            }
            if(progData.isLocked()){
                mProgData = progData;
                break;
            }
        }

        if ( mProgData != null ) {
            for( FCChDotData data : ChDotList ){
                // Frequencies must be equal; without a match, mChDotData stays as it was.
                if( data.Frequency == mProgData.frequency ){
                    mChDotData = data;
                    break;
                }
            }
        }
        Log.d(TAG, " updateProgInfo end ...");
        return;
    }

    /**
     *  {@hide}
     */
    private boolean isNeedCACheck(){
        // True only for the MG CA type, and only once updateProgInfo has found a program.
        if(DVBEnum.CATYPE.MG.value() == mDvb.getCaOptCtrl().getCaType()&& 
                mProgData != null ) {
            return true;
        }
        return false;
    }

    /**
     *  {@hide}
     */
    private void playProg(){
        // With no chosen program the method does nothing; a failed connect to the program's
        // channel point also ends it before playback.
        updateProgInfo();
        if( mProgData != null ){
            mDvbComCtrl = FCDvb.getInstance(mContext).getDvbComCtrl();
            if ( -1 == mDvbComCtrl.connect(mChDotData) ) {
                Log.d(TAG, "connect ...error:" + -1);
                return;
            }

            Log.d(TAG, " start play...");

            // Zeroes the first audio PID and the video PID on the cached mProgData object itself,
            // so later uses of it see the change; the audio list must hold at least one entry.
            mProgData.AudioEX.get(0).Audiopid = 0;
            mProgData.VideoEX.VideoPid = 0;
            
            Player play = new Player () ;

            // Plays with the link code of the shared FCDvb, after converting the program to the
            // player's data type.
            play.play ( mDvb.getLinkCode(), mProgData.toProgData() );
            Log.d(TAG, " end play...");
        }
    }

    /**
     *  {@hide}
     */
    private void syncDVBTime(){

        // The config frequency is scaled by 1000 into the unit that connect also uses, so 259
        // becomes 259000; a zero setting skips the time sync.
        long frequency = ConfigMgr.getInstance(mContext).getDefaultFreq()*1000;

        if( frequency == 0 ){
            return;
        }

        FCChDotData data = new FCChDotData();

        data.Frequency = frequency;
        // Band 8 and a symbol rate scaled by 1000 match the channel point that connect builds for
        // scans.
        data.band = 8;
        data.Modulation = ConfigMgr.getInstance(mContext).getDefaultQAMType();
        data.SymbolRate = ConfigMgr.getInstance(mContext).getDefaultSymbolRate()*1000;

        // Cleared before starting, so a flag left true by an earlier scan cannot end this wait at
        // once.
        isSearchCallbacked = false;
        if ( data != null) {
            mPlayCtrl = FCDvb.getInstance(mContext).getPlayerCtrl();
            Log.d(TAG, " start syncTime...");
            if ( !mPlayCtrl.startSyncTime ( data ) ) {
                Log.e(TAG, " syncTime fail. ...");
                return;
            } else {
                // Needs mDvbHandler, which systemReady creates. The loop checks once a second, so
                // the wait lasts about 4 to 5 seconds.
                mDvbHandler.sendEmptyMessageDelayed(STB_MSG_WHAT, STB_TIMEOUT);
                while( !isSearchCallbacked ){
                    Log.d(TAG, " TDT waiting for result...");
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG, " end syncTime...");
        }
        
    }

    /**
     *  {@hide}
     */
    public void systemReady2(){
        // Plays the chosen program when the CA type is MG; every other CA type gets a time sync on
        // the default frequency instead.
        Log.d(TAG, " systemReady2 in ...");
        if( DVBEnum.CATYPE.MG.value() == mDvb.getCaOptCtrl().getCaType()) {
            playProg();
        } else {
            syncDVBTime();
        }
        Log.d(TAG, " systemReady2 end ...");
        return;
    }

    /**
     *  {@hide}
     */
    public void systemReady(){
        Log.d(TAG, " systemReady in ...");
        // Created once and reused. Its looper runs on its own thread, so timeout messages still
        // arrive while the caller sleeps in startScan or syncDVBTime.
        if (mDvbHandler == null) {
            HandlerThread handlerThread = new HandlerThread("DVBService");
            handlerThread.start();
            mDvbHandler = new DVBServiceHandler(handlerThread.getLooper());
        }

        Log.d(TAG, "============= systemReady ================");
        // Blocks until the loader scan ends or times out, so the loader data is known before the
        // NIT check runs.
        doGetOTALoaderInfo();
        
        Integer catype = mDvb.getCaOptCtrl().getCaType();
        // -TCD- builds publish the smart card serial and store the current CA type, which the next
        // boot compares against.
        if ( mSoftVer != null && mSoftVer.contains("-TCD-")) {
            
            SystemProperties.set("sys.device.ca", mDvb.getCaOptCtrl().getCaBasicInfo().scSerialNumber);
            SystemProperties.set("persist.sys.savedcatype", catype.toString());
            Log.e(TAG, "get param in TCD:" + "getcatype:" + catype + " savedcatype:" + savedcatype);
            
        }
        // The NIT scan runs only when no immediate rescan was flagged and the saved CA type is
        // unknown or equals the current one; otherwise a search is reported as needed without
        // scanning.
        if(!isScanftImm && ( savedcatype == DVBEnum.CATYPE.UNKNOW.value() ||
                savedcatype == catype  )) {
            
            doNitSearch();

        } else {

            isNeedSearch = true;

        }
        // Runs after the NIT scan, so it can keep the region that scan set.
        regionCtrl_Huz();

        Log.d(TAG, " systemReady end ...");
        return;
    }

    /**
     *  {@hide}
     */
    public boolean isSupportOTA()
    {
        // A missing property counts as supported; only a value other than "1" turns the loader
        // scan off.
        boolean isSupportOTA = SystemProperties.get(
                "ro.fc.support.loader", "1").equals("1");
        return isSupportOTA;
    }

    /**
     *  {@hide}
     */
    private boolean connect( long freq_khz )
    {

        // Zero or negative frequencies fail before the tuner is used, which also makes startScan
        // return without waiting.
        if( freq_khz <= 0 ){
            Log.e(TAG, "connect fail.  freq_khz:"+freq_khz);
            return false;
        }

        mDvbComCtrl = FCDvb.getInstance(mContext).getDvbComCtrl();
        // Band 8 with the configured QAM type, and a symbol rate scaled by 1000 like the
        // frequency.
        FCChDotData data = new FCChDotData();
        data.Frequency = freq_khz;
        data.band = 8;
        data.Modulation = ConfigMgr.getInstance(mContext).getDefaultQAMType();
        data.SymbolRate = ConfigMgr.getInstance(mContext).getDefaultSymbolRate()*1000;
        
        // Only -1 from connect counts as a failure; any other return is taken as tuned.
        if( -1 == mDvbComCtrl.connect(data) ){
            Log.d(TAG, "connect ...error:" + -1);
            return false;
        }

        return true;
    }

    /**
     *  {@hide}
     */
    private void startScan( DVBEnum.SCANTYPE scanType, long freq_khz ){
        // A failed tune returns at once and leaves the flag and the previous scan's results
        // untouched.
        if( !connect(freq_khz) ){
            return;
        }
        
        isSearchCallbacked = false;
        
        // Tuner unlock is registered for every scan type, so losing lock also ends the wait
        // through mCheckCallback, with no results read.
        mDvbComCtrl.RegisterMsgCallback(mCheckCallback, DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value());
        // Each listed type adds its one end event; a type not listed here can end only through
        // unlock or the timeout.
        if( scanType == DVBEnum.SCANTYPE.LI ){
            mDvbComCtrl.RegisterMsgCallback(mCheckCallback, DVBEnum.MessageType.EVENT_SEARCH_LIEND.value());
        }else if( scanType == DVBEnum.SCANTYPE.NIT ){
            mDvbComCtrl.RegisterMsgCallback(mCheckCallback, DVBEnum.MessageType.EVENT_SEARCH_NITEND.value());
        }else if( scanType == DVBEnum.SCANTYPE.LOADER ){
            mDvbComCtrl.RegisterMsgCallback(mCheckCallback, DVBEnum.MessageType.EVENT_SEARCH_LOADEREND.value());
        }else if( scanType == DVBEnum.SCANTYPE.HUZREGION ){
            mDvbComCtrl.RegisterMsgCallback(mCheckCallback, DVBEnum.MessageType.EVENT_SEARCH_HUZREGIONEND.value());
        }else if( scanType == DVBEnum.SCANTYPE.NITPRIV ){
            mDvbComCtrl.RegisterMsgCallback(mCheckCallback, DVBEnum.MessageType.EVENT_SEARCH_NITPRIVEND.value());
        }else if(scanType == DVBEnum.SCANTYPE.FT ) {
            mDvbComCtrl.RegisterMsgCallback(mCheckCallback, DVBEnum.MessageType.EVENT_SEARCH_FTEND.value());
        }
        // Kept so that mCheckCallback and searchTimeout can stop this scan.
        scanHandle = mDvbComCtrl.startScan(scanType);
        Log.d(TAG,"doCheckSearch...wait for " + SEARCH_TIMEOUT + "ms");
        // The caller polls once a second, so it returns up to about a second after the flag is
        // set, and after roughly 3 to 4 seconds when nothing answers.
        mDvbHandler.sendEmptyMessageDelayed(SEARCH_MSG_WHAT, SEARCH_TIMEOUT);
        while( !isSearchCallbacked ){
            Log.d(TAG,"waiting for result...");
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG,"search end...");

        return;
    }

    /**
     *  {@hide}
     */
    private void regionCtrl_Huz(){
        // A fixed frequency for connect, in the same unit as the scaled config values.
        long huzRegionFreq = 480000;
        if( !mSoftVer.contains("-HUZ-") ){
            return;
        }
        Log.d(TAG, "huz region begin ....");
        // A timeout of this scan must not clear the region that the NIT search found.
        int region = containRegion;
        startScan( DVBEnum.SCANTYPE.HUZREGION, huzRegionFreq );
        containRegion = region;
        Log.d(TAG, "huz region over ....");
    }

    /**
     *  {@hide}
     */
    public String getOTALoaderInfo(){
        
        // Built from the loader data on the first call after a valid loader event, and the cached
        // string is returned after that; before any such event the result is null. For example,
        // factory 5, hardware 2, software version 18, serials 50 and -1 and date 7 give
        // "5|2|18|50|-1|7".
        if( mOTAInfo == null && mOTAData != null ){
            
            mOTAInfo = mOTAData.FactoryID + "|" + 
                       mOTAData.HardwareVer + "|" + 
                       mOTAData.SoftVer + "|" + 
                       mOTAData.StartSN + "|" + 
                       mOTAData.EndSN + "|" + 
                       mOTAData.downloadDate;
            
        }

        Log.d(TAG, "getOTALoaderInfo :" + mOTAInfo);
        
        return  mOTAInfo;
    }

    /**
     *  {@hide}
     */
    public void goToSearch(){
        Log.d(TAG, "goToSearch");
        // Returns without launching anything when the search package has no launch intent.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(Constants.SEARCH_PACKAGENAME);
        if (intent == null) {
            Log.e(TAG, Constants.SEARCH_PACKAGENAME + " is not installed");
            return;
        }
        // Required when mContext is not an Activity, because starting an activity from any other
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

    }

    /**
     *  {@hide}
     */
    public boolean isNeedOTAUpgrade(){
        Log.d(TAG, "======= isNeedOTAUpgrade =======");
        // Compares the box info from setStbLoaderinfo with the scanned loader data; false while
        // either is missing.
        return checkOTAUpdate();
    }
    /**
     *  {@hide}
     */
    public boolean isNeedSearch(){
        // Holds its result only after systemReady; before that it is false.
        Log.d(TAG, "isNeedSearch()...isNeedSearch=" + isNeedSearch);
        return isNeedSearch;
    }

    /**
     *  {@hide}
     */
    public int getControlRegion(){
        Log.d(TAG, "getControlRegion()...containRegion=" + containRegion);
        return containRegion;
    }

    /***
     *  {@hide}
     */
    private void doNitSearch()
    {
        Log.d(TAG,"doNitSearch...");
        
        // Every scan here uses the default frequency scaled by 1000.
        long frequency = ConfigMgr.getInstance(mContext).getDefaultFreq()*1000;
        Log.d(TAG, "doCheckSearch()...ver=" + mSoftVer);
        // A -LSJ- or -DF- tag is checked first, so it picks the LI scan even when -TCD- also
        // appears.
        if( mSoftVer.contains("-LSJ-")||mSoftVer.contains("-DF-")){
            startScan( DVBEnum.SCANTYPE.LI, frequency );
        }else if(mSoftVer.contains("-TCD-")){
            Log.d(TAG, "doFTSearch... scan FT");
            // Cleared so an earlier result cannot trigger the NIT follow-up; a timed-out FT scan
            // also leaves it false, so no NIT scan follows.
            isFtNoData = false;
            startScan( DVBEnum.SCANTYPE.FT, frequency);
            if( isFtNoData ){
                Log.d(TAG, "doFTSearch... no ft data, scan NIT");
                startScan( DVBEnum.SCANTYPE.NIT, frequency );
            }
        } else{
            startScan( DVBEnum.SCANTYPE.NIT, frequency );
        }
        Log.d(TAG,"doNitSearch  over...");
    }
    /**
     *  {@hide}
     */
    private int parseInt_s( String secStr ){
        // Any text that does not parse, including null or an empty string, gives 1 rather than 0;
        // for example "42" gives 42 and "abc" gives 1.
        int ret = 0;
        try {
            ret = Integer.parseInt(secStr);      
        } catch (NumberFormatException e) {
            Log.d(TAG,"parse err:" + e);
            ret = 1;
        }
        return ret;
    }

    /***
     *  {@hide}
     */
    private boolean checkOTAUpdate(){
        boolean r=false;
        
        // Called only to build mOTAInfo from mOTAData.
        getOTALoaderInfo();
        
        if( mStbInfo != null && mOTAInfo != null ){
            // mStbInfo needs at least four fields here; getOTALoaderInfo builds mOTAInfo with six.
            String stbinfos[] = mStbInfo.split("\\|");
            int stb_factoryId = parseInt_s(stbinfos[0]);
            int stb_hardver = parseInt_s(stbinfos[1]);
            int stb_softver = parseInt_s(stbinfos[2]);
            int stb_currentSN = parseInt_s(stbinfos[3]);
            Log.e(TAG, "stb:" + "factory:" + stb_factoryId +
                    " hardver:" + stb_hardver +
                    " softver:" + stb_softver +
                    " currentSN " + stb_currentSN
                    );
            
            String otainfos[] = mOTAInfo.split("\\|");
            int ota_factoryId = parseInt_s(otainfos[0]);
            int ota_hardver =parseInt_s(otainfos[1]);
            int ota_softver = parseInt_s(otainfos[2]);
            int ota_startSN = parseInt_s(otainfos[3]);
            int ota_endSN = parseInt_s(otainfos[4]);
            int ota_downloadDate = parseInt_s(otainfos[5]);
            Log.e(TAG, "ota:" + "factory:" + ota_factoryId +
                    " hardver:" + ota_hardver +
                    " softver:" + ota_softver +
                    " startSN:" + ota_startSN +
                    " endSN:" + ota_endSN +
                    " downloaddate:" + ota_downloadDate
                    );
            
            // The OTA soft version is printed in hex and those digits are read back as decimal, so
            // 0x12 (18) becomes 12 before it is compared with the box's decimal version. Hex
            // letters (0x1A) are not decimal digits and read as 1, like any unparsable field.
            int newSoftVer = parseInt_s(Integer.toHexString(ota_softver));
            Log.d(TAG, "mOTAInfo.softVer:" + newSoftVer + "  mStbInfo.softVer:" + stb_softver);
            // An upgrade needs the same factory and hardware, a higher version, and a box serial
            // inside the OTA range, where an end of -1 leaves the range open. For example, box
            // "5|2|11|100" against OTA factory 5, hardware 2, software 0x12, start 50, end -1: 12
            // > 11 and 100 >= 50, so the result is true.
            if( stb_factoryId == ota_factoryId && 
                    stb_hardver == ota_hardver &&
                    newSoftVer > stb_softver &&
                    stb_currentSN >= ota_startSN && 
                    ((ota_endSN == -1)|| stb_currentSN <= ota_endSN ) ){
                r = true;
            }
        }

        Log.d(TAG, "checkOTAUpdate(),result="+r);
        return r;
    }

    /***
     *  {@hide}
     */
    private boolean isNeedOTAInfo(){

        // Tests the unscaled config value; any positive frequency counts.
        int centerFreq = ConfigMgr.getInstance(mContext).getDefaultFreq();
        if( centerFreq <= 0 ){
            return false;
        }
        
        return true;
    }

    /***
     *  {@hide}
     */
    private void doGetOTALoaderInfo(){
        if (!isSupportOTA()) {
            Log.d(TAG, "do not support oat.");
            return;
        }
        Log.d(TAG, "doGetOTALoaderInfo...");
        // Scaled by 1000 like the other frequencies; a zero setting makes connect fail, so no
        // loader scan runs and mOTAData keeps its earlier value.
        long frequency = ConfigMgr.getInstance(mContext).getOTAFreq() * 1000;
        startScan(DVBEnum.SCANTYPE.LOADER, frequency);
        Log.d(TAG, "doGetOTALoaderInfo...over");

        return;
    }

    /**
     * Handles both delayed messages on the DVBService thread, away from the thread blocked in
     * syncDVBTime or startScan.
     */
    private class DVBServiceHandler extends Handler {

        DVBServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case STB_MSG_WHAT:
                // The TDT wait ends here; the region stays as the NIT search left it.
                isSearchCallbacked = true;
                break;
            case SEARCH_MSG_WHAT:
                searchTimeout();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Handle from the latest startScan, -1 before the first one; only that scan can be stopped
     * through it.
     */
    private int scanHandle = -1;
    /**
     * Written on the handler and callback threads and read by the waiting loop; volatile makes
     * each write visible to that loop without locking.
     */
    private volatile boolean isSearchCallbacked = false;
    private void searchTimeout(){
        // If the callback has not ended the scan already, stops it and unregisters the callback.
        // containRegion becomes 0 after a timeout of any scan type, loader scans included.
        Log.d(TAG,"searchTimeout()...");
        if( !isSearchCallbacked ){
            mDvbComCtrl.stopScan1(scanHandle);
            mDvbComCtrl.UnRegisterMsgCallback(mCheckCallback);
        }
        containRegion = 0;
        isSearchCallbacked = true;
        return;
    }

    /** {@hide} **/
    private OnMsgCallback mCheckCallback = new OnMsgCallback() {
        // Every registered event is first handled the same way: the scan is stopped, the callback
        // unregisters itself, the pending timeout is cancelled and the wait is released. Only
        // after that are the event's results read.
        @Override
        public void onMsgCallback(long msgId, Object arg1) {
            Log.d(TAG,"mCheckCallback()....");
            mDvbComCtrl.stopScan1(scanHandle);
            mDvbComCtrl.UnRegisterMsgCallback(this);
            mDvbHandler.removeMessages(SEARCH_MSG_WHAT);
            isSearchCallbacked = true;

            if(msgId == DVBEnum.MessageType.EVENT_SEARCH_LOADEREND.value()){
                Log.d(TAG,"onMsgCallback()...EVENT_SEARCH_LOADEREND");
                LoaderData loaderData;
                if( arg1 != null ){
                    loaderData = (LoaderData)arg1;
                    // Loader data with a zero factory ID or hardware version is ignored, so
                    // mOTAData keeps its earlier value.
                    if(loaderData.FactoryID == 0 || loaderData.HardwareVer == 0){
                        return;
                    }else{
                        Log.d(TAG,"onMsgCallback(),set mOTAInfo...");
                        mOTAData = loaderData;
                    }
                }else{
                    Log.d(TAG,"onMsgCallback(),data is null");
                }

            }else if( (msgId == DVBEnum.MessageType.EVENT_SEARCH_LIEND.value()) ||
                      (msgId == DVBEnum.MessageType.EVENT_SEARCH_NITEND.value()) ||
                      (msgId == DVBEnum.MessageType.EVENT_SEARCH_FTEND.value())){
                    Log.d(TAG,"onMsgCallback()...EVENT_SEARCH_LIEND | EVENT_SEARCH_NITEND | EVENT_SEARCH_FTEND");
                    if( msgId == DVBEnum.MessageType.EVENT_SEARCH_FTEND.value() ) {
                        // For FT end events, arg1 is an Integer; 0 means the FT table carried no
                        // data.
                        int hasData = ((Integer)arg1).intValue();
                        // With no FT data, doNitSearch runs a NIT scan next, on the same centre
                        // frequency. The return skips reading the NIT version, which is left to
                        // the callback of that NIT scan.
                        if( hasData == 0) {
                            Log.d(TAG, "mCheckCallback(), no ft data return, start to scan NIT");
                            isFtNoData = true;
                            return;
                        }
                    }
                    
                    FCDvbDatabase db = FCDvb.getInstance(mContext).getDvbDatabase();
                    
                    // The NIT version found by the scan is compared with the one kept in config,
                    // and db.isNeedSearch decides from that pair whether channels must be searched
                    // again.
                    int newVersion = db.getNITVersion();
                    int localVersion = ConfigMgr.getInstance(mContext).getNitVersion();
                    
                    containRegion = db.getFlag();
                    
                    Log.d(TAG,"mCheckCallback newVersion=" + newVersion + 
                            "   localVersion=" + localVersion +
                            "  containRegion: " + containRegion
                            );
                    isNeedSearch = db.isNeedSearch(localVersion,newVersion);
                    Log.d(TAG,"mCheckCallback()....isNeedSearch=" + isNeedSearch);
            }else if(msgId == DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value()){
                // Losing tuner lock only ends the wait; no search result is read.
                Log.d(TAG,"onMsgCallback()...EVENT_HW_TUNER_UNLOCK");
            }else if(msgId == DVBEnum.MessageType.EVENT_SEARCH_HUZREGIONEND.value()){
                // Nothing is read at the end of the region scan; regionCtrl_Huz restores the
                // region from before it.
                Log.d(TAG,"onMsgCallback()...EVENT_SEARCH_HUZREGIONEND");
            }

            return;
        }
    };
    

    /** {@hide} **/
    private static Properties getProperties(String filePath) {
        // Returns null when the path is missing, is a directory or fails to load; the finally
        // block closes the stream whenever it was opened.
        Properties property = null;
        InputStream in = null;
        try {
            File file = new File(filePath);
            if (file.exists() == false || file.isDirectory()) {
                Log.e(TAG, "FCProperty.getProperties(filePath ) error, filePath[ " + filePath + " ] not exits or directory");
                return null;
            }
            
            in = new FileInputStream(file);
            Properties prop = new Properties();
            prop.load(in);
            property = prop;
        } catch (Exception e) {
            Log.e(TAG, "getProperties", e);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "InputStream close", e);
                }
            }
            
        }
        return property;
    }
    
    /** {@hide} **/
    public static int getRegionCode(){
        // Gives 0 when the file is missing, the key is absent or the value does not parse; for
        // example "12" gives 12, while "abc" or "" is caught and gives 0. A null from
        // getProperties also ends in the catch, with 0.
        String filePath = "/fc/config/city_conf.properties";
        File file = new File(filePath);
        if(file.exists() == false) {
            Log.e(TAG, filePath + " is not exist!");
            return 0;
        }
        
        String regionCode;
        int retValue = 0;
        try {
            Properties properties = getProperties(filePath);
            
            regionCode = properties.getProperty("region_code", "0");
            
            // This check only logs; the parse below still decides the result.
            if (regionCode == null || regionCode.isEmpty() || "0".equals(regionCode)) {
                Log.e(TAG, "region_code is not exist!");
            }
            
            retValue = Integer.parseInt(regionCode);
        } catch (Exception e) {
            Log.e(TAG, " e:" + e);
            
        }
        
        return retValue;
    }
}
