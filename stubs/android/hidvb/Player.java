/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

import android.view.SurfaceHolder;

/** The A/V player: keeps what it plays and what it was told. */
public class Player {
    public DvbHandle mPlayerHandle = new DvbHandle();
    public ProgData playing;
    public int stopMode;
    public SurfaceHolder subDisplay;
    public Audio audio;
    public TeletextData teletext;
    public SubtitleData subtitle;

    public Player() {
    }

    public int play(DVBEnum.LINKCODE link, ProgData data) {
        if (data == null) {
            return -1;
        }
        playing = data;
        mPlayerHandle.open();
        return 0;
    }

    public int stop(int flag) {
        if (mPlayerHandle.getHandle() == -1) {
            return -1;
        }
        mPlayerHandle.handle = -1;
        playing = null;
        return 0;
    }

    public void setPlayStopMode(int mode) {
        stopMode = mode;
    }

    public void setSubDisplay(SurfaceHolder holder) {
        subDisplay = holder;
    }

    public void switchAudio(Audio data) {
        audio = data;
    }

    public void switchTeletext(TeletextData data) {
        teletext = data;
    }

    public void switchSubtitle(SubtitleData data) {
        subtitle = data;
    }
}
