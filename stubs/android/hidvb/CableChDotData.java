/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class CableChDotData extends DBNode {
    public long Frequency;
    public int Modulation;
    public long SymbolRate;
    public int NetworkID;
    public int TsID;
    public int IQflag;
    public int Reserved;
    public long OffsetSymbolRate;
    public long OffsetFrequency;
}
