/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class Video {
    public int VideoPid;
    public long VideoEncType;
    public int VideoType;
}
