/* Stand-in for PAX Neptune Lite's LiteApiLevel: the Neptune Lite API level and version this
 * library was built against, which the Neptune service checks. */
package com.pax.neptunelite.serviceinterface;

public class LiteApiLevel {
    private static final int LEVEL = 1;
    private static final String VER = "1.0";

    public static int getLevel() {
        return LEVEL;
    }

    public static String getVer() {
        return VER;
    }
}
