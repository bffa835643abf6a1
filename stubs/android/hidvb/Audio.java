/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class Audio {
    public int Audiopid;
    public long AudioEncType;
    public int EncType;
    public int Audiolan;
}
