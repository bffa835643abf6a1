/*
 * Holds one booked programme's IDs, names and date, and builds the service string that
 * EPGControl's ParseUUID reads.
 */
package com.syvorix.common.ctrl;

public class FCBookData {
    public int  dbID;
    public int networkID;
    public int tsID;
    public int serviceID;
    public long frequency;
    public String  progName;
    public String  epgName;
    public long date;

    /**
     * A frequency of 0 returns null. Otherwise networkID 1, tsID 2, frequency 300 and serviceID 5
     * give "1|2|300|5".
     */
    public String getUUID() {
        String uuid = null;
        if (frequency!= 0) {
            uuid = networkID + "|" + tsID + "|" + frequency + "|" + serviceID;
        }
        return uuid;
    }
}
