/* Stand-in for the PAX POSLink SDK's ProxyUtil: the link types the POS proxy can listen on (the
 * serial line here; UartConnection is the link this library brings). */
package com.pax.poslink.proxy;

import com.pax.poslink.CommSetting;

import java.util.Collections;
import java.util.List;

public class ProxyUtil {
    public static final List<String> SUPPORT_COMM_TYPE = Collections.singletonList(CommSetting.UART);
}
