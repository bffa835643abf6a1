/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

/** A device handle: -1 while there is none. */
public class DvbHandle {
    int handle = -1;
    private static int sNext = 1;

    public int getHandle() {
        return handle;
    }

    int open() {
        synchronized (DvbHandle.class) {
            handle = sNext++;
        }
        return handle;
    }
}
