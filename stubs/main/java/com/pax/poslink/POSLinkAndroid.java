/* Stand-in for the PAX POSLink SDK's POSLinkAndroid (its Android set-up helper): the app only holds a field of this type. */
package com.pax.poslink;

public class POSLinkAndroid {
}
