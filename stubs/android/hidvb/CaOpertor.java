/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class CaOpertor {
    public int getCaType() {
        return hidvb.caType;
    }

    public CaBasicInfo getCaBasicInfo() {
        CaBasicInfo info = new CaBasicInfo();
        info.scSerialNumber = hidvb.cardSerial;
        return info;
    }
}
