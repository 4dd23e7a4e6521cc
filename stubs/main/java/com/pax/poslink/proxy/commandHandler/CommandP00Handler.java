/* Stand-in for the PAX POSLink SDK's CommandP00Handler: P00 connects to the host at the ip and port
 * the POS names and answers P01. When the host can't be reached, the failed P01 is sent and the
 * exchange ends with HOST_CONNECT_ERROR. */
package com.pax.poslink.proxy.commandHandler;

import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.proxy.ProxyHostConnection;
import com.pax.poslink.proxy.ProxyPosConnection;

public class CommandP00Handler extends CommandHandler {

    public CommandP00Handler() {
        super(Proxy.CMD_P00_REQUEST_CONNECT);
    }

    /** The session's first P00, already parsed by Proxy.proxyProcess. */
    public HandleResult handleFirstP00(String rawMessage, Proxy.RespondsMsg msg, ProxyPosConnection posConnection,
                                       ProxyHostConnection hostConnection) {
        return handle(rawMessage, msg, posConnection, hostConnection);
    }

    @Override
    public HandleResult handle(String rawMessage, Proxy.RespondsMsg msg, ProxyPosConnection posConnection,
                               ProxyHostConnection hostConnection) {
        if (hostConnection.connect(msg.url, msg.urlPort, msg.timeout) == 0) {
            return new HandleResult(HandleResult.ACTION_SEND, answer(Proxy.CMD_P01_RESPONSE_CONNECT, true));
        }
        posConnection.send(answer(Proxy.CMD_P01_RESPONSE_CONNECT, false));
        return new HandleResult(HandleResult.ACTION_RETURN, Proxy.HOST_CONNECT_ERROR);
    }
}
