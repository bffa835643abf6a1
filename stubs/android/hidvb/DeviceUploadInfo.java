/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class DeviceUploadInfo {
    public DeviceInfo deviceInfo;

    /** Reads back what the box holds. */
    public void getUploadInfo() {
        deviceInfo = hidvb.GetInstance().deviceInfo;
    }
}
