/* Stand-in for the Janam/Bluebird device SDK's MsrManager: the terminal's built-in card reader. The
 * reader's driver reports a card passing its head as broadcast ACTION_MSR_DATA (String extras "track1" and
 * "track2" for the tracks it decoded, int extra "status": 0, or the driver's error code).
 * While a read is started, each report ends the read and reaches the callback as a status value. */
package device.sdk;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import device.common.MsrResult;
import device.common.MsrResultCallback;

public class MsrManager {
    public static final String ACTION_MSR_DATA = "device.sdk.action.MSR_DATA";
    public static final int TRACK1 = 1, TRACK2 = 2;

    private MsrResultCallback mCallback;
    private Context mContext;
    private volatile boolean mReading;
    private String[] mTracks = new String[2];

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mReading)
                return;
            mReading = false;
            String[] tracks = { intent.getStringExtra("track1"), intent.getStringExtra("track2") };
            int status = intent.getIntExtra("status", 0);
            int value = status & 0xff;
            for (int i = 0; i < 2; i++)
                if (tracks[i] == null || tracks[i].isEmpty())
                    value |= 0x100 << i;
            mTracks = status == 0 ? tracks : new String[2];
            if (mCallback != null)
                mCallback.onResult(0, value);
        }
    };

    /** Opens the reader; results go to callback. 0 when open, -1 when there is no app to run in. */
    public int DeviceMsrOpen(MsrResultCallback callback) {
        mCallback = callback;
        if (mContext == null) {
            mContext = ActivityThread.currentApplication();
            if (mContext == null)
                return -1;
            mContext.registerReceiver(mReceiver, new IntentFilter(ACTION_MSR_DATA));
        }
        return 0;
    }

    public int DeviceMsrStartRead() {
        if (mContext == null)
            return -1;
        mReading = true;
        return 0;
    }

    public int DeviceMsrStopRead() {
        mReading = false;
        return 0;
    }

    /** The tracks of the last good read, those selected by the mask of TRACK1 and TRACK2. */
    public MsrResult DeviceMsrGetData(int trackMask) {
        return new MsrResult((trackMask & TRACK1) != 0 ? mTracks[0] : null,
                (trackMask & TRACK2) != 0 ? mTracks[1] : null);
    }
}
