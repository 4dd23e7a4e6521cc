/* Stand-in for the PAX POSLink SDK's Log: POSLink's log, written here to java.util.logging's
 * "POSLink" logger (debug at FINE, verbose at FINEST, exceptions at FINE). */
package com.pax.poslink;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private static final Logger LOGGER = Logger.getLogger("POSLink");

    public void d(String msg) {
        LOGGER.fine(msg);
    }

    public void v(String msg) {
        LOGGER.finest(msg);
    }

    public void debugExceptionPrint(Throwable e) {
        LOGGER.log(Level.FINE, e.toString(), e);
    }

    public static void exceptionLog(Throwable e) {
        LOGGER.log(Level.FINE, e.toString(), e);
    }

    /**
     * Writes a message for the log. Mode 0 shows every character as [hh]; mode 1 keeps printable
     * characters and shows only control characters as [hh], e.g. "P00" FS "1.39" gives "P00[1c]1.39".
     */
    public static String Convert2Hex(String data, int mode) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (mode == 1 && c >= 0x20 && c < 0x7f) {
                sb.append(c);
            } else {
                sb.append(String.format("[%02x]", (int) c));
            }
        }
        return sb.toString();
    }
}
