/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public interface IdvbMessage {
    void sendMsgTo(int what, int arg1, int arg2, Object obj);
}
