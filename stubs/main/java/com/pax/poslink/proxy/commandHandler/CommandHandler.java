/* Stand-in for the PAX POSLink SDK's CommandHandler: handles one POS proxy command. Answers carry
 * the result "0" (done) or "1" (failed) as their content and no terminal ID. */
package com.pax.poslink.proxy.commandHandler;

import com.pax.poslink.proxy.Proxy;
import com.pax.poslink.proxy.ProxyHostConnection;
import com.pax.poslink.proxy.ProxyPosConnection;

public abstract class CommandHandler {
    public static final String OK = "0", FAIL = "1";

    private final String cmd;

    protected CommandHandler(String cmd) {
        this.cmd = cmd;
    }

    public boolean shouldHandleTheCommand(String cmd) {
        return this.cmd.equals(cmd);
    }

    public abstract HandleResult handle(String rawMessage, Proxy.RespondsMsg msg, ProxyPosConnection posConnection,
                                        ProxyHostConnection hostConnection);

    static String answer(String cmd, boolean ok) {
        return Proxy.packRequest(cmd, ok ? OK : FAIL, "", "");
    }
}
