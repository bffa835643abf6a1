/* Stand-in for the set-top box's DVB framework (android.hidvb): no device here; see README. */
package android.hidvb;

import android.os.Parcel;

import java.io.File;

/** The recorder: a recording is the file it creates; plays files that exist. */
public class PVR {
    public enum State { IDLE, RECORDING, PAUSED }

    public State state = State.IDLE;
    public PVRData recording;

    public int startRecord(DVBEnum.LINKCODE link, PVRData data) {
        try {
            new File(data.Filename).createNewFile();
        } catch (Exception e) {
            return -1;
        }
        recording = data;
        state = State.RECORDING;
        return 0;
    }

    private int change(State from, State to) {
        if (state == State.IDLE || (from != null && state != from)) {
            return -1;
        }
        state = to;
        return 0;
    }

    public int stopRecord() {
        return change(null, State.IDLE);
    }

    public int pauseRecord() {
        return change(State.RECORDING, State.PAUSED);
    }

    public int resumeRecord() {
        return change(State.PAUSED, State.RECORDING);
    }

    public int play(DVBEnum.LINKCODE link, String path) {
        return path != null && new File(path).isFile() ? 0 : -1;
    }

    public Parcel getRequestParcelExt() {
        return Parcel.obtain();
    }

    public Parcel getReplyParcel() {
        return Parcel.obtain();
    }

    /** Request: cmd, start, end. Reply: the span end - start. */
    public void invoke(Parcel request, Parcel reply) {
        request.setDataPosition(0);
        request.readInt();
        int start = request.readInt();
        reply.writeInt(request.readInt() - start);
        reply.setDataPosition(0);
    }
}
