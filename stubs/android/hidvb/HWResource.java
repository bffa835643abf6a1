/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

import java.util.HashMap;
import java.util.Map;

/** Video and audio output: keeps each value set, by the setter's name without "set". */
public class HWResource {
    public DVBEnum.LINKCODE link;
    public final Map<String, Integer> values = new HashMap<String, Integer>();
    public int[] windowPos;

    public void start(DVBEnum.LINKCODE code) {
        link = code;
    }

    private int set(String name, int value) {
        values.put(name, value);
        return 0;
    }

    public int setWindowPos(int left, int top, int width, int height) {
        windowPos = new int[] { left, top, width, height };
        return 0;
    }

    public int setVideoRatio(int v) { return set("VideoRatio", v); }
    public int setWindowAlpha(int v) { return set("WindowAlpha", v); }
    public int setWindowLayer(int v) { return set("WindowLayer", v); }
    public int setDisplayTvFormat(int v) { return set("DisplayTvFormat", v); }
    public int setDisplayRatio(int v) { return set("DisplayRatio", v); }
    public int setDisplayAdapt(int v) { return set("DisplayAdapt", v); }
    public int setDisplayBrightness(int v) { return set("DisplayBrightness", v); }
    public int setDisplayChroma(int v) { return set("DisplayChroma", v); }
    public int setDisplaySaturation(int v) { return set("DisplaySaturation", v); }
    public int setAudioAc3(int v) { return set("AudioAc3", v); }
    public int setAudioVol(int v) { return set("AudioVol", v); }
    public int setAudioTrack(int v) { return set("AudioTrack", v); }
    public int setAudioMute(int v) { return set("AudioMute", v); }
    public int setOsdLayer(int v) { return set("OsdLayer", v); }
    public int setOsdAlpha(int v) { return set("OsdAlpha", v); }
}
