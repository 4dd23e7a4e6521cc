/* Stand-in for the PAX POSLink SDK's LogStaticWrapper: hands out the one shared POSLink Log. */
package com.pax.poslink.util;

import com.pax.poslink.Log;

public class LogStaticWrapper {
    private static final Log LOG = new Log();

    public static Log getLog() {
        return LOG;
    }
}
