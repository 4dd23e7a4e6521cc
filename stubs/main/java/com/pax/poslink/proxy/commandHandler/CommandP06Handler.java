/* Stand-in for the PAX POSLink SDK's CommandP06Handler: P06 disconnects from the host, answers P07
 * and ends the exchange. */
package com.pax.poslink.proxy.commandHandler;

import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.proxy.ProxyHostConnection;
import com.pax.poslink.proxy.ProxyPosConnection;

public class CommandP06Handler extends CommandHandler {

    public CommandP06Handler() {
        super(Proxy.CMD_P06_REQUEST_DISCONECT);
    }

    @Override
    public HandleResult handle(String rawMessage, Proxy.RespondsMsg msg, ProxyPosConnection posConnection,
                               ProxyHostConnection hostConnection) {
        hostConnection.disconnect();
        if (posConnection.send(answer(Proxy.CMD_P07_RESPONSE_DISCONECT, true)) < 0) {
            return new HandleResult(HandleResult.ACTION_RETURN, Proxy.POS_CONNECT_ERROR);
        }
        return new HandleResult(HandleResult.ACTION_RETURN, Proxy.PROCESS_POS_MESSAGE_SUCCESS);
    }
}
