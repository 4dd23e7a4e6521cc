/* Stand-in for the PAX POSLink SDK's ASerialPort: the serial port a UartConnection reads and writes.
 * m_uart_buffer keeps bytes received beyond what a read asked for. */
package com.pax.poslink;

public abstract class ASerialPort {
    protected Object mSerialPort;
    protected byte[] m_uart_buffer;
    protected int m_uart_bufferLen;

    /** Returns 0 when open, negative on failure. */
    public abstract int open(String comName, String baud);

    public abstract void close();

    /** Returns 0 when sent, negative on failure. */
    public abstract int writeData(String send);

    /** Returns the bytes copied into readData (at most maxLen, 0 when none waits), negative on failure. */
    public abstract int readData(byte[] readData, int maxLen);

    /** Discards what waits to be read. */
    public abstract void reset();
}
