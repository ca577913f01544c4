/*
 * Holds what one authorization asked for, plus flags for how far the flow got. It writes and reads
 * them through a Parcel in one fixed order: the three strings, then a five-slot boolean array,
 * then stopCount.
 */
package authstate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * State of one Amazon Pay authorization run by AuthActivity: what was asked for (code challenge,
 * scopes) and how far the flow got. Parcelable, so it travels in the starting intent and in saved
 * state.
 */
public class AuthRequestState implements Parcelable {

    public String codeChallenge;
    public List<String> scopes;
    public String stitchingId;
    public boolean authStarted;
    public boolean newIntentReceived;
    public boolean stopped;
    public int stopCount;
    public boolean cancelled;
    public boolean backPressed;

    public AuthRequestState(String codeChallenge, List<String> scopes, String stitchingId) {
        this.codeChallenge = codeChallenge;
        this.scopes = scopes;
        this.stitchingId = stitchingId;
    }

    protected AuthRequestState(Parcel in) {
        codeChallenge = in.readString();
        scopes = in.createStringArrayList();
        stitchingId = in.readString();
        // The array needs exactly the five slots that writeToParcel writes, because
        // readBooleanArray rejects a stored length that differs. Each slot maps to the same field
        // on both sides; for example, slot 3 is cancelled.
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        authStarted = flags[0];
        newIntentReceived = flags[1];
        stopped = flags[2];
        cancelled = flags[3];
        backPressed = flags[4];
        // stopCount is read after the flags because that is where writeToParcel puts it;
        // reordering either side shifts every later read.
        stopCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codeChallenge);
        dest.writeStringList(scopes);
        dest.writeString(stitchingId);
        dest.writeBooleanArray(new boolean[] {authStarted, newIntentReceived, stopped, cancelled, backPressed});
        dest.writeInt(stopCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthRequestState> CREATOR = new Creator<AuthRequestState>() {
        @Override
        public AuthRequestState createFromParcel(Parcel in) {
            return new AuthRequestState(in);
        }

        @Override
        public AuthRequestState[] newArray(int size) {
            return new AuthRequestState[size];
        }
    };
}
