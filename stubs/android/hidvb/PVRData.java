/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

import java.util.ArrayList;
import java.util.List;

public class PVRData {
    public String Filename;
    public int Descrambler, FileSize, Timelen, Rewind, Index_pid, Index_streamtype;
    public long Index_encodetype;
    public List<PVRSubData> PvrSubDataList = new ArrayList<PVRSubData>();
}
