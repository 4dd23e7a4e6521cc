/* Stand-in for the PAX POSLink SDK's CommandP04Handler: P04 receives the expected length from the
 * host within the timeout and answers P05 with the data and its length (less when the time runs
 * out or the host closes). Data the host sent beyond the expected length waits for the next P04
 * of the session; clear() drops it. */
package com.pax.poslink.proxy.commandHandler;

import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.proxy.ProxyHostConnection;
import com.pax.poslink.proxy.ProxyPosConnection;

public class CommandP04Handler extends CommandHandler {
    private final StringBuilder pending = new StringBuilder();

    public CommandP04Handler() {
        super(Proxy.CMD_P04_REQUEST_RECV);
    }

    @Override
    public HandleResult handle(String rawMessage, Proxy.RespondsMsg msg, ProxyPosConnection posConnection,
                               ProxyHostConnection hostConnection) {
        long end = System.currentTimeMillis() + msg.timeout;
        while (pending.length() < msg.expectLen) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            String got = hostConnection.recv((int) left);
            if (got == null) {
                break;
            }
            pending.append(got);
        }
        int len = Math.min(msg.expectLen, pending.length());
        String data = pending.substring(0, len);
        pending.delete(0, len);
        return new HandleResult(HandleResult.ACTION_SEND,
                Proxy.packRequest(Proxy.CMD_P05_RESPONSE_RECV, data, "", String.valueOf(len)));
    }

    public void clear() {
        pending.setLength(0);
    }
}
