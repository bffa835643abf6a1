/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

import java.util.ArrayList;
import java.util.List;

/** Answers from hidvb.epg, the events put in for the filter's service. */
public class EPGManager {
    public boolean running;

    public int startEPG(DVBEnum.LINKCODE link, EPGDataFilter filter) {
        running = true;
        return 0;
    }

    public int stopEPG() {
        if (!running) {
            return -1;
        }
        running = false;
        return 0;
    }

    private List<EPGData> events(EPGDataFilter filter) {
        List<EPGData> list = hidvb.epg.get((int) filter.ServiceID);
        return list == null ? new ArrayList<EPGData>() : list;
    }

    private EPGData event(EPGDataFilter filter, int index) {
        List<EPGData> list = events(filter);
        return index < list.size() ? list.get(index) : new EPGData();
    }

    public EPGData getPresentEvent(EPGDataFilter filter) {
        return event(filter, 0);
    }

    public EPGData getFollowEvent(EPGDataFilter filter) {
        return event(filter, 1);
    }

    private List<EPGData> schedule(EPGDataFilter filter) {
        List<EPGData> list = new ArrayList<EPGData>();
        for (EPGData data : events(filter)) {
            if (filter.MJD == 0 || data.Mjd == filter.MJD) {
                list.add(data);
            }
        }
        return list;
    }

    public int getScheduleCount(EPGDataFilter filter) {
        return schedule(filter).size();
    }

    public EPGData getScheduleEvent(EPGDataFilter filter) {
        List<EPGData> list = schedule(filter);
        return filter.Index >= 0 && filter.Index < list.size() ? list.get(filter.Index) : null;
    }
}
