/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class TerChDotData extends DBNode {
    public long Frequency;
    public int Band;
    public int Mode;
    public int NetWorkID;
    public int TsID;
    public int IQflag;
    public long OffsetFrequency;
    public int Reserved;
}
