/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The box itself. Its public static fields are what the box receives: a run puts the network's
 * line-up there before it uses the controllers, and the stand-in answers from them.
 */
public class hidvb {
    public static final List<CableChDotData> cableChDots = new ArrayList<CableChDotData>();
    public static final List<TerChDotData> terChDots = new ArrayList<TerChDotData>();
    /** The services each frequency carries. */
    public static final Map<Long, List<ProgData>> services = new HashMap<Long, List<ProgData>>();
    public static final List<BouquetTab> bouquets = new ArrayList<BouquetTab>();
    public static final List<BouquetData> bouquetEntries = new ArrayList<BouquetData>();
    public static final List<Integer> regionFreqs = new ArrayList<Integer>();
    /** EPG events by service id: present first, following second, then the schedule. */
    public static final Map<Integer, List<EPGData>> epg = new HashMap<Integer, List<EPGData>>();
    /** Signal figures by frequency: strength, SNR, quality. */
    public static final Map<Long, int[]> signal = new HashMap<Long, int[]>();
    public static int nitVersion = -1;
    public static int regionFlag;
    public static boolean ftData;
    public static LoaderData loader;
    public static int caType;
    public static String cardSerial;
    /** The time the stream carries (TDT), UTC in ms. */
    public static long streamTime;

    /** How long after the starting call the box reports a scan's end or the stream's time. */
    private static final long REPORT_DELAY_MS = 30;
    private static IdvbMessage sCallback;
    private static int sLineUp;
    private static final hidvb sInstance = new hidvb();
    public PlatformInfo platformInfo;
    public DeviceInfo deviceInfo;

    public static hidvb GetInstance() {
        return sInstance;
    }

    public static void registerMsgCallback(IdvbMessage callback) {
        sCallback = callback;
    }

    public void setPlatformInfo(PlatformInfo info) {
        platformInfo = info;
    }

    /** The device side: hands a message to the registered callback, as the box reports it. */
    public static void sendMessage(int what, int arg1, int arg2, Object obj) {
        if (sCallback != null) {
            sCallback.sendMsgTo(what, arg1, arg2, obj);
        }
    }

    /**
     * Sends an event as the box does: from a thread of its own, a short while after the call that
     * caused it has returned; dropped when the line-up is emptied meanwhile.
     */
    static void report(final int what, final int arg1, final int arg2) {
        final int lineUp;
        synchronized (hidvb.class) {
            lineUp = sLineUp;
        }
        Thread device = new Thread(() -> {
            try {
                Thread.sleep(REPORT_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (hidvb.class) {
                if (lineUp == sLineUp) {
                    sendMessage(what, arg1, arg2, null);
                }
            }
        }, "hidvb");
        device.setDaemon(true);
        device.start();
    }

    /** Empties the line-up; what the box had still to report is dropped. */
    public static synchronized void reset() {
        sLineUp++;
        cableChDots.clear();
        terChDots.clear();
        services.clear();
        bouquets.clear();
        bouquetEntries.clear();
        regionFreqs.clear();
        epg.clear();
        signal.clear();
        nitVersion = -1;
        regionFlag = 0;
        ftData = false;
        loader = null;
        caType = 0;
        cardSerial = null;
        streamTime = 0;
    }
}
