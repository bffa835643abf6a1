/* Stand-in for the set-top box's product data (android.os.VPDJni): no device here; see README. */
package android.os;

public class VPDJni {
    /** The software version the box holds; null when none was put in. */
    public static String softVersion;

    public VPDJni() {
    }

    public byte[] getSoftVersion() {
        return softVersion == null ? null : softVersion.getBytes();
    }
}
