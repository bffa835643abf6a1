/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

import java.util.ArrayList;
import java.util.List;

public class ProgData {
    public int AudioChannel, AudioExtNum, AudioVol, AudioTrack, FrontendID, Frontendtype, LogicNum, NetworkID;
    public int PcrPid, PmtPid, Reserved, ServiceID, ServiceType, tableVersion, SubtitleExtNum, TeletextExtNum, TsID;
    public long ProgProperty;
    public String ProgramName, providerName;
    public List<Audio> AudioEX = new ArrayList<Audio>();
    public List<SubtitleData> SubTitleEX = new ArrayList<SubtitleData>();
    public List<TeletextData> TeleTextEX = new ArrayList<TeletextData>();
    public Video VideoEX = new Video();
}
