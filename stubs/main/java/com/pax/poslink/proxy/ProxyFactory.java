/* Stand-in for the PAX POSLink SDK's ProxyFactory: builds the Proxy for a CommSetting: the POS on
 * the setting's serial line, a TCP host connection, and the P00/P02/P04/P06 handlers. */
package com.pax.poslink.proxy;

import com.pax.poslink.CommSetting;
import com.pax.poslink.proxy.commandHandler.CommandHandler;
import com.pax.poslink.proxy.commandHandler.CommandP00Handler;
import com.pax.poslink.proxy.commandHandler.CommandP02Handler;
import com.pax.poslink.proxy.commandHandler.CommandP04Handler;
import com.pax.poslink.proxy.commandHandler.CommandP06Handler;
import com.pax.poslink.uart.UartConnection;

import java.util.Arrays;
import java.util.List;

public class ProxyFactory {

    /** Returns null for a link type the proxy doesn't support. */
    public Proxy create(CommSetting setting) {
        if (setting == null || !ProxyUtil.SUPPORT_COMM_TYPE.contains(setting.getType())) {
            return null;
        }
        List<CommandHandler> handlers = Arrays.asList(new CommandP00Handler(), new CommandP02Handler(),
                new CommandP04Handler(), new CommandP06Handler());
        return new Proxy(new ProxyPosConnection(new UartConnection(setting.getSerialPort(), setting.getBaudRate())),
                new ProxyHostConnection(), handlers);
    }
}
