/* Stand-in for the PAX POSLink SDK's POSLinkCommon: the frame checksum of the POSLink protocol. */
package com.pax.poslink;

public class POSLinkCommon {

    /** Longitudinal redundancy check: every character of the text XORed together. */
    public static char lrc(String text) {
        char lrc = 0;
        for (int i = 0; i < text.length(); i++) {
            lrc ^= text.charAt(i);
        }
        return lrc;
    }
}
