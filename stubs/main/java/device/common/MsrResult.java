/* Stand-in for the Janam/Bluebird device SDK's MsrResult: the tracks of the last card read. */
package device.common;

public class MsrResult {
    private final String mTrack1, mTrack2;

    public MsrResult() {
        this(null, null);
    }

    public MsrResult(String track1, String track2) {
        mTrack1 = track1;
        mTrack2 = track2;
    }

    public String getMsrTrack1() { return mTrack1; }
    public String getMsrTrack2() { return mTrack2; }
}
