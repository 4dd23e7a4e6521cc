/* Stand-in for the Janam/Bluebird device sdk's ScanManager: the app's handle on the terminal's scan service, which keeps
 * the last decode. With result type 0 (user message) the service announces each decode by the broadcast USERMSG. */
package device.sdk;

import android.content.Context;
import android.content.Intent;

import device.common.DecodeResult;

public class ScanManager {
    public static final String USERMSG = "device.common.USERMSG";

    // the scan service's state, one per terminal
    private static int resultType = 1;
    private static String lastSymbology;
    private static byte[] lastData;

    public void aDecodeSetResultType(int type) {
        synchronized (ScanManager.class) { resultType = type; }
    }

    public void aDecodeGetResult(DecodeResult result) {
        synchronized (ScanManager.class) {
            result.symName = lastSymbology;
            result.decodeValue = lastData == null ? null : lastData.clone();
        }
    }

    /** Scan-engine side: a read ended with data (null = failed read); kept as the last result and announced. */
    public static void engineDecoded(Context context, String symbology, byte[] data) {
        synchronized (ScanManager.class) {
            lastSymbology = data == null ? null : symbology;
            lastData = data;
            if (resultType != 0)
                return;
        }
        context.sendBroadcast(new Intent(USERMSG));
    }
}
