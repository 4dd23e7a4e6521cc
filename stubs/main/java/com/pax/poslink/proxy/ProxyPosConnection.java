/* Stand-in for the PAX POSLink SDK's ProxyPosConnection: the POS (terminal) side of the proxy, on a
 * byte link. The POS sends requests framed STX, a one-character packet number, FS, command, FS,
 * version, FS, the command's fields split by FS, ETX, LRC (over everything after STX), and each
 * frame is answered with ACK (06); a bad LRC or a NAK (15) gets the frame sent again. */
package com.pax.poslink.proxy;

import com.pax.poslink.Log;
import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.connection.INormalConnection;
import com.pax.poslink.util.LogStaticWrapper;

public class ProxyPosConnection {
    public static final char STX = 2, ETX = 3, ACK = 6, NAK = 0x15;
    static final int ACK_TIMEOUT = 3000, SEND_TRIES = 3, REQUEST_TIMEOUT = 60000;

    private final INormalConnection connection;
    private volatile boolean opened;

    public ProxyPosConnection(INormalConnection connection) {
        this.connection = connection;
    }

    /** Opens the link unless it is open already. */
    public synchronized int open() {
        if (opened) {
            return 0;
        }
        int ret = connection.open();
        opened = ret >= 0;
        return ret;
    }

    public synchronized void close() {
        if (opened) {
            opened = false;
            connection.close();
        }
    }

    /**
     * Waits up to timeout ms for a request frame (opening the link first if closed) and appends it
     * without its STX. Returns its length, or -1 on timeout, a bad LRC, a closed link or an
     * interrupted thread (which closes the link).
     */
    public int recvData(StringBuffer out, int timeout) {
        if (open() < 0) {
            return -1;
        }
        long end = System.currentTimeMillis() + timeout;
        StringBuilder frame = null;
        byte[] b = new byte[1];
        while (System.currentTimeMillis() < end) {
            if (Thread.currentThread().isInterrupted()) {
                // a stopped listener leaves the link closed, even when it reopened it meanwhile
                close();
                return -1;
            }
            if (!opened) {
                return -1;
            }
            int n = connection.syncRead(b, 1, 100);
            if (n < 0) {
                return -1;
            }
            if (n == 0) {
                continue;
            }
            char c = (char) (b[0] & 0xff);
            if (frame == null) {
                if (c == STX) {
                    frame = new StringBuilder();
                }
                continue;
            }
            frame.append(c);
            int len = frame.length();
            if (len >= 2 && frame.charAt(len - 2) == ETX) {
                if (POSLinkCommon.lrc(frame.substring(0, len - 1)) != c) {
                    LogStaticWrapper.getLog().d("POS frame LRC error");
                    return -1;
                }
                out.append(frame);
                return len;
            }
        }
        return -1;
    }

    public int writeData(String data, int timeout) {
        if (!opened) {
            return -1;
        }
        return connection.syncWrite(data, timeout) < 0 ? -1 : 0;
    }

    /** Sends a frame until the POS acknowledges it, at most SEND_TRIES times. Returns 0 or -1. */
    public int send(String msg) {
        LogStaticWrapper.getLog().v(Log.Convert2Hex(msg, 1));
        for (int tries = 0; tries < SEND_TRIES; tries++) {
            if (writeData(msg, ACK_TIMEOUT) < 0) {
                return -1;
            }
            long end = System.currentTimeMillis() + ACK_TIMEOUT;
            byte[] b = new byte[1];
            while (System.currentTimeMillis() < end && opened) {
                int n = connection.syncRead(b, 1, 100);
                if (n < 0) {
                    return -1;
                }
                if (n == 1 && b[0] == ACK) {
                    return 0;
                }
                if (n == 1 && b[0] == NAK) {
                    break;
                }
            }
        }
        return -1;
    }

    /** Sends msg to the POS, then receives its next request into responses and acknowledges it. */
    public int exchange(String msg, StringBuffer responses) {
        if (send(msg) < 0 || recvData(responses, REQUEST_TIMEOUT) < 0) {
            return -1;
        }
        LogStaticWrapper.getLog().v("[02]" + Log.Convert2Hex(responses.toString(), 1));
        return writeData("" + ACK, ACK_TIMEOUT);
    }
}
