/* Stand-in for the PAX POSLink SDK's CommandP02Handler: P02 sends its data to the host and answers
 * P03. */
package com.pax.poslink.proxy.commandHandler;

import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.proxy.ProxyHostConnection;
import com.pax.poslink.proxy.ProxyPosConnection;

public class CommandP02Handler extends CommandHandler {

    public CommandP02Handler() {
        super(Proxy.CMD_P02_REQUEST_SEND);
    }

    @Override
    public HandleResult handle(String rawMessage, Proxy.RespondsMsg msg, ProxyPosConnection posConnection,
                               ProxyHostConnection hostConnection) {
        boolean ok = hostConnection.send(msg.hostMessage) == 0;
        return new HandleResult(HandleResult.ACTION_SEND, answer(Proxy.CMD_P03_RESPONSE_SEND, ok));
    }
}
