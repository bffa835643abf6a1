/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

public class TerChDot extends Multiplexer {
    public void connect(DVBEnum.LINKCODE link, TerChDotData data) {
        boolean received = false;
        for (TerChDotData dot : hidvb.terChDots) {
            received |= dot.Frequency == data.Frequency;
        }
        tune(data.Frequency, received);
    }

    public int getTerChDotCount() {
        return hidvb.terChDots.size();
    }

    public TerChDotData getTerChDotData(int index) {
        return hidvb.terChDots.get(index);
    }
}
