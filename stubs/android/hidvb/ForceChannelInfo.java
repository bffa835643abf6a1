/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class ForceChannelInfo {
    public int mLockFlag, mNetworkId, mTsId, mServId;
    public String mContent;
}
