/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class PrivateDataMessage {
    public int Id, HeadCode, Source, Destination, Counter, TotalNum, Index, Length, EndCode;
    public String Content;
}
