/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The tuner and scanner: what CableChDot and TerChDot share. */
public class Multiplexer {
    public DvbHandle mConnectHandle = new DvbHandle();
    public DvbHandle mScannerHandle = new DvbHandle();
    public int regionCodeNum;
    public List<Integer> regionCtlFreq = new ArrayList<Integer>();
    protected long mTunedFreq;
    /** The bouquets the last BAT or FT scan answered. */
    private List<BouquetTab> mBouquets = hidvb.bouquets;
    private final Set<Integer> mTdtHandles = new HashSet<Integer>();

    /** Tunes to freq: a live connect handle when the box receives it, else -1. */
    protected void tune(long freq, boolean received) {
        mTunedFreq = received ? freq : 0;
        if (received) {
            mConnectHandle.open();
        } else {
            mConnectHandle.handle = -1;
        }
    }

    private int[] signal() {
        int[] s = hidvb.signal.get(mTunedFreq);
        return s == null ? new int[3] : s;
    }

    public int getSignalStrength() {
        return signal()[0];
    }

    public SignalSNR getSNR() {
        SignalSNR snr = new SignalSNR();
        snr.SNR = signal()[1];
        return snr;
    }

    public int getSignalQuality() {
        return signal()[2];
    }

    private List<ProgData> services() {
        List<ProgData> list = hidvb.services.get(mTunedFreq);
        return list == null ? new ArrayList<ProgData>() : list;
    }

    public int getServiceCount() {
        return services().size();
    }

    public ProgData getServiceData(int index) {
        List<ProgData> list = services();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public void getRegionFreq() {
        regionCtlFreq = new ArrayList<Integer>(hidvb.regionFreqs);
        regionCodeNum = regionCtlFreq.size();
    }

    public int getBouquetNameCount() {
        return mBouquets.size();
    }

    public BouquetTab getBouquetName(int index) {
        return mBouquets.get(index);
    }

    private List<BouquetData> entries(int bouquetId) {
        List<BouquetData> list = new ArrayList<BouquetData>();
        for (BouquetData data : hidvb.bouquetEntries) {
            if (data.BouquetID == bouquetId) {
                list.add(data);
            }
        }
        return list;
    }

    public int getBouquetInfoListCount(int bouquetId) {
        return entries(bouquetId).size();
    }

    public BouquetData getBouquetInfo(int bouquetId, int index) {
        return entries(bouquetId).get(index);
    }

    public LoaderData getLoaderData() {
        return hidvb.loader != null ? hidvb.loader : new LoaderData();
    }

    /**
     * Starts a scan on the tuned frequency and reports its end; -1 when nothing is tuned or the
     * box's one scanner still holds a scan that was not stopped.
     */
    private int scan(DVBEnum.MessageType end, int arg1, int arg2) {
        if (mConnectHandle.getHandle() == -1 || mScannerHandle.getHandle() != -1) {
            return -1;
        }
        int handle = mScannerHandle.open();
        hidvb.report(end.value(), arg1, arg2);
        return handle;
    }

    public int startScan(DVBEnum.LINKCODE link, DVBEnum.SCANTYPE type) {
        mBouquets = hidvb.bouquets;
        switch (type) {
        case NIT:
            return scan(DVBEnum.MessageType.EVENT_SEARCH_NITEND, hidvb.regionFlag, hidvb.nitVersion);
        case LI:
            return scan(DVBEnum.MessageType.EVENT_SEARCH_LIEND, 0, hidvb.nitVersion);
        case FT:
            return scan(DVBEnum.MessageType.EVENT_SEARCH_FTEND, hidvb.ftData ? 1 : 0, hidvb.nitVersion);
        case LOADER:
            return scan(DVBEnum.MessageType.EVENT_SEARCH_LOADEREND, 0, 0);
        case BAT:
            return scan(DVBEnum.MessageType.EVENT_SEARCH_BATEND, 0, 0);
        case HUZREGION:
            return scan(DVBEnum.MessageType.EVENT_SEARCH_HUZREGIONEND, 0, 0);
        case NITPRIV:
            return scan(DVBEnum.MessageType.EVENT_SEARCH_NITPRIVEND, 0, 0);
        default:
            return scan(DVBEnum.MessageType.EVENT_SEARCH_SINGLEEND, (int) mTunedFreq, 0);
        }
    }

    /** A BAT scan that answers only the bouquets whose decimal ids the string lists. */
    public int startScanBouquetID(DVBEnum.LINKCODE link, String bouquetIds) {
        Set<Integer> ids = new HashSet<Integer>();
        for (String id : bouquetIds.split("[^0-9]+")) {
            if (!id.isEmpty()) {
                ids.add(Integer.valueOf(id));
            }
        }
        mBouquets = new ArrayList<BouquetTab>();
        for (BouquetTab bouquet : hidvb.bouquets) {
            if (ids.contains(bouquet.BouquetID)) {
                mBouquets.add(bouquet);
            }
        }
        return scan(DVBEnum.MessageType.EVENT_SEARCH_BATEND, 0, 0);
    }

    public int startScanGroupID(DVBEnum.LINKCODE link, int groupId) {
        return scan(DVBEnum.MessageType.EVENT_SEARCH_SVRGROUPEND, groupId, 0);
    }

    /** Stops the live scan; the box then releases its tuner and reports the drop. */
    public int stopScan() {
        if (mScannerHandle.getHandle() == -1) {
            return -1;
        }
        mScannerHandle.handle = -1;
        hidvb.report(DVBEnum.MessageType.EVENT_HW_TUNER_DROP.value(), 0, 0);
        return 0;
    }

    public int stopScan(int handle) {
        if (handle != -1 && handle == mScannerHandle.getHandle()) {
            return stopScan();
        }
        return mTdtHandles.remove(handle) ? 0 : -1;
    }

    /** Reads the stream's time: its MJD in arg1, BCD hhmmss in arg2. */
    public int startSyncTDT(DVBEnum.LINKCODE link) {
        if (mConnectHandle.getHandle() == -1) {
            return -1;
        }
        int handle = new DvbHandle().open();
        mTdtHandles.add(handle);
        long secs = hidvb.streamTime / 1000;
        int mjd = (int) (secs / 86400) + 40587;
        int t = (int) (secs % 86400);
        int bcd = Integer.parseInt(String.format("%02d%02d%02d", t / 3600, t / 60 % 60, t % 60), 16);
        hidvb.report(DVBEnum.MessageType.EVENT_EPG_TDT_TIME.value(), mjd, bcd);
        return handle;
    }
}
