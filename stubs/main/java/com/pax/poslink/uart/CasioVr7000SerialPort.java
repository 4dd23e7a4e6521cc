/* Stand-in for the PAX POSLink SDK's CasioVr7000SerialPort: the serial port of a Casio VR-7000
 * register, reached through the port the app registered as ExternalClass UART_CASIO_VR7000. */
package com.pax.poslink.uart;

import com.pax.poslink.ExternalClass;

class CasioVr7000SerialPort extends CasioVr100SerialPort {

    @Override
    ExternalClass.CLASSTYPE classType() {
        return ExternalClass.CLASSTYPE.UART_CASIO_VR7000;
    }
}
