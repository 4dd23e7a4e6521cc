/* Stand-in for the Woosim printer SDK's WoosimService: turns the bytes a Woosim printer/card reader sends
 * into messages for the app's handler. A card swipe arrives as ESC 'm' L1 L2, then L1 bytes of track 1 and
 * L2 bytes of track 2; it becomes message 100, arg1 2 (MSR data), arg2 the number of tracks read (0 is a
 * read error) and obj {track1, track2} (null for a track not read). Other bytes (status replies) are left
 * to the handler. A frame split over several reads is put back together. */
package com.woosim.printer;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class WoosimService {
    public static final int MESSAGE_PRINTER = 100;
    public static final int MSR = 2;
    private final Handler mHandler;
    private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();

    public WoosimService(Handler handler) {
        mHandler = handler;
    }

    public void processRcvData(byte[] data, int length) {
        if (data == null)
            return;
        if (mPending.size() == 0 && (length < 1 || data[0] != 0x1b))
            return;
        mPending.write(data, 0, Math.min(length, data.length));
        byte[] buf = mPending.toByteArray();
        int at = 0;
        while (buf.length - at >= 4 && buf[at] == 0x1b && buf[at + 1] == 'm') {
            int l1 = buf[at + 2] & 0xff, l2 = buf[at + 3] & 0xff;
            if (buf.length - at < 4 + l1 + l2)
                break;
            byte[][] tracks = new byte[2][];
            int read = 0;
            if (l1 > 0) {
                tracks[0] = Arrays.copyOfRange(buf, at + 4, at + 4 + l1);
                read++;
            }
            if (l2 > 0) {
                tracks[1] = Arrays.copyOfRange(buf, at + 4 + l1, at + 4 + l1 + l2);
                read++;
            }
            mHandler.obtainMessage(MESSAGE_PRINTER, MSR, read, read == 0 ? null : tracks).sendToTarget();
            at += 4 + l1 + l2;
        }
        mPending.reset();
        // Keeps an unfinished swipe frame for the next read; anything else is not the reader's.
        if (at < buf.length && buf[at] == 0x1b && (buf.length - at < 2 || buf[at + 1] == 'm'))
            mPending.write(buf, at, buf.length - at);
    }
}
