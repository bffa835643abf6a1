/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class BouquetTab {
    public int BouquetID;
    public String BouquetName;
    public int index;
}
