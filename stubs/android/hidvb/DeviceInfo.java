/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class DeviceInfo {
    /** Hands this device's information to the box. */
    public void setDeviceInfo() {
        hidvb.GetInstance().deviceInfo = this;
    }
}
