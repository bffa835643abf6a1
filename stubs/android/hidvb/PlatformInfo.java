/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class PlatformInfo {
    public int dvbType;
    public boolean isInDemod;
    public String softVer;
    public int nitVer;
    public int regionCode;
}
