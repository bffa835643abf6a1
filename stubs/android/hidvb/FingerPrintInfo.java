/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class FingerPrintInfo {
    public int mHashNum;
    public String mContent;
}
