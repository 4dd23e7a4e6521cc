/* Stand-in for the PAX POSLink SDK's HandleResult: what a command handler tells Proxy to do next:
 * action 1 ends the exchange returning msg, action 2 sends msg to the POS and waits for its next
 * request. */
package com.pax.poslink.proxy.commandHandler;

public class HandleResult {
    public static final int ACTION_RETURN = 1;
    public static final int ACTION_SEND = 2;

    public int action;
    public String msg;

    public HandleResult(int action, String msg) {
        this.action = action;
        this.msg = msg;
    }
}
