/* Stand-in for the PAX POSLink SDK's ssl.Base64: Base64 decoding, handed on to java.util.Base64
 * (MIME decoder, so line breaks and other characters outside the alphabet are skipped). */
package com.pax.poslink.ssl;

public class Base64 {
    public static final int DEFAULT = 0;

    public static byte[] decode(String str, int flags) {
        return java.util.Base64.getMimeDecoder().decode(str);
    }
}
