/*
 * Chooses a serial-port implementation at open() from which of two external classes is registered,
 * then passes reads, writes, reset and close to it. syncRead adds a polling timeout on top of the
 * port's reads. port is null until open() creates one, so open must come first.
 */
package com.pax.poslink.uart;

import com.pax.poslink.ASerialPort;
import com.pax.poslink.ExternalClass;
import com.pax.poslink.connection.INormalConnection;

public class UartConnection implements INormalConnection {

    private String portName = "";
    private String baudRate = "";
    private ASerialPort port = null;

    public UartConnection(String comName, String baudRate) {
        portName = comName;
        this.baudRate = baudRate;
    }

    @Override
    public int open() {
        // With exactly one class registered, its port is used. With both registered, -9 is
        // returned; with neither, Windows gets a WindowsSerialPort and other systems get -10. In
        // the error cases no port is created.
        if (ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) != null &&
                ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) == null) {
            port = new CasioVr100SerialPort();
        } else if (ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) == null &&
                ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) != null) {
            port = new CasioVr7000SerialPort();
        } else if (ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100) != null &&
                ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000) != null) {
            return -9;
        } else {
            String os = System.getProperty("os.name").toLowerCase();
            if (os.startsWith("win")) {
                port = new WindowsSerialPort();
            } else {
                return -10;
            }
        }
        // The chosen port's own open result is returned as is.
        return port.open(portName, baudRate);
    }

    /**
     * sync read data from serial port,this method could read data complete or timeout occur
     *
     * @param readData, return data
     * @param maxLen, num of data to read
     * @param timeout_ms
     * @return >=0, read data's len
     * <0, read error
     */
    @Override
    public int syncRead(byte[] readData, int maxLen, int timeout_ms) {
        return readWithTimeout(readData, maxLen, timeout_ms);
    }

    /**
     * Polls until maxLen bytes arrive or timeOut ms pass; a timeout of 0 or less returns 0 without
     * reading. readData must hold maxLen bytes. For example, maxLen 3000 asks for 1024, then for
     * at most 1024 again, and so on. A negative port result returns -1 even if some bytes were
     * already copied.
     */
    private int readWithTimeout(final byte[] readData, int maxLen, int timeOut) {
        long timeout_start_time = System.currentTimeMillis();
        byte[] tmpReadData = new byte[1024];
        int readLen = 0;

        while (System.currentTimeMillis() - timeout_start_time < timeOut && readLen < maxLen) {
            // Asks only for the bytes still missing, at most what tmpReadData holds. The loop polls
            // without sleeping.
            int readRet = port.readData(tmpReadData, Math.min(maxLen - readLen, tmpReadData.length));
            if (readRet > 0) {
                System.arraycopy(tmpReadData, 0, readData, readLen, readRet);
                readLen += readRet;
            } else if (readRet < 0) {
                return -1;
            }
        }
        return readLen;
    }

    @Override
    public int syncWrite(final String writeData, final int timeout_ms) {
        // timeout_ms is not used; the port's write result is returned directly.
        return port.writeData(writeData);
    }

    @Override
    public void reset() {
        port.reset();
    }

    @Override
    public void close() {
        // Before open() there is no port, so close does nothing.
        if (port != null) {
            port.close();
        }
    }
}
