/* Stand-in for the PAX POSLink SDK's ProxyHostConnection: the proxy's TCP connection to the host
 * the POS names. Data passes as ISO-8859-1 text, one character a byte. */
package com.pax.poslink.proxy;

import com.pax.poslink.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class ProxyHostConnection {
    private Socket socket;

    /** Returns 0 when connected, -1 otherwise. */
    public synchronized int connect(String ip, int port, int timeout) {
        disconnect();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), timeout);
            socket = s;
            return 0;
        } catch (IOException e) {
            Log.exceptionLog(e);
            return -1;
        }
    }

    public synchronized int send(String data) {
        if (socket == null) {
            return -1;
        }
        try {
            socket.getOutputStream().write(data.getBytes(StandardCharsets.ISO_8859_1));
            socket.getOutputStream().flush();
            return 0;
        } catch (IOException e) {
            Log.exceptionLog(e);
            return -1;
        }
    }

    /**
     * Waits up to timeout ms for data and returns what arrived ("" when nothing did), or null when
     * not connected, the host closed the connection or reading failed.
     */
    public String recv(int timeout) {
        Socket s = socket;
        if (s == null) {
            return null;
        }
        try {
            s.setSoTimeout(Math.max(1, timeout));
            byte[] buf = new byte[4096];
            int n = s.getInputStream().read(buf);
            return n < 0 ? null : new String(buf, 0, n, StandardCharsets.ISO_8859_1);
        } catch (SocketTimeoutException e) {
            return "";
        } catch (IOException e) {
            Log.exceptionLog(e);
            return null;
        }
    }

    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.exceptionLog(e);
            }
            socket = null;
        }
    }
}
