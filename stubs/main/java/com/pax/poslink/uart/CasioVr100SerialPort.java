/* Stand-in for the PAX POSLink SDK's CasioVr100SerialPort: the serial port of a Casio VR-100
 * register, reached through the port the app registered as ExternalClass UART_CASIO_VR100. */
package com.pax.poslink.uart;

import com.pax.poslink.ASerialPort;
import com.pax.poslink.ExternalClass;

class CasioVr100SerialPort extends ASerialPort {

    /** The registered class this port hands on to. */
    ExternalClass.CLASSTYPE classType() {
        return ExternalClass.CLASSTYPE.UART_CASIO_VR100;
    }

    private ASerialPort port() {
        return (ASerialPort) mSerialPort;
    }

    @Override
    public int open(String comName, String baud) {
        mSerialPort = ExternalClass.getExtClass(classType());
        if (!(mSerialPort instanceof ASerialPort)) {
            mSerialPort = null;
            return -1;
        }
        return port().open(comName, baud);
    }

    @Override
    public void close() {
        if (mSerialPort != null) {
            port().close();
            mSerialPort = null;
        }
    }

    @Override
    public int writeData(String send) {
        return mSerialPort == null ? -1 : port().writeData(send);
    }

    @Override
    public int readData(byte[] readData, int maxLen) {
        return mSerialPort == null ? -1 : port().readData(readData, maxLen);
    }

    @Override
    public void reset() {
        if (mSerialPort != null) {
            port().reset();
        }
    }
}
