/* Stand-in for the PAX POSLink SDK's POSListenerEvent: tells the app when the POS proxy starts and
 * ends handling a POS session (the end carries Proxy.proxyProcess's result). */
package com.pax.poslink.proxy;

public class POSListenerEvent {

    public interface Listener {
        default void onProcessStart(String msg) {
        }

        void onProcessEnd(String result);
    }

    private static volatile Listener listener;

    public static void setListener(Listener l) {
        listener = l;
    }

    public static void notifyProcessStart(String msg) {
        Listener l = listener;
        if (l != null) {
            l.onProcessStart(msg);
        }
    }

    public static void notifyProcessEnd(String result) {
        Listener l = listener;
        if (l != null) {
            l.onProcessEnd(result);
        }
    }
}
