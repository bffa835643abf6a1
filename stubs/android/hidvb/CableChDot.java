/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class CableChDot extends Multiplexer {
    public void connect(DVBEnum.LINKCODE link, CableChDotData data) {
        boolean received = false;
        for (CableChDotData dot : hidvb.cableChDots) {
            received |= dot.Frequency == data.Frequency;
        }
        tune(data.Frequency, received);
    }

    public int getCableChDotCount() {
        return hidvb.cableChDots.size();
    }

    public CableChDotData getCableChDotData(int index) {
        return hidvb.cableChDots.get(index);
    }
}
