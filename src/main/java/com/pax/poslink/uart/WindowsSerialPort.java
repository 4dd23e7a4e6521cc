/*
 * Implements the ASerialPort operations over a gnu.io serial port, opened at the given baud rate
 * with 8 data bits, 1 stop bit and no parity. readData never blocks: it drains whatever the input
 * stream reports as available, and bytes beyond maxLen go into the inherited m_uart_buffer, which
 * the next readData returns first. open allocates that buffer and close clears it, so the leftover
 * state only lives between those two calls. writeData sends a string as UTF-8, and reset discards
 * pending input.
 */
package com.pax.poslink.uart;

import com.pax.poslink.ASerialPort;
import com.pax.poslink.Log;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

class WindowsSerialPort extends ASerialPort {
    private SerialPort serialPort;

    @Override
    public int open(String comName, String baud) {
        // The 5 KB leftover buffer matches readData's 5 KB receive array, so any overflow from one
        // read fits.
        m_uart_buffer = new byte[5 * 1024];
        try {
            CommPortIdentifier portID = CommPortIdentifier.getPortIdentifier(comName);
            // Waits up to 2000 ms for ownership of the port. Results: 0 on success, -1 for a
            // non-numeric baud, -2 for rejected parameters, -3 for a port that is not serial, -4
            // for an unknown port and -5 for a port in use.
            CommPort cp = portID.open(comName, 2000);
            if (cp instanceof SerialPort) {
                serialPort = (SerialPort) cp;
            } else {
                cp.close();
                return -3;
            }

            try {
                int mybaud = Integer.parseInt(baud);
                serialPort.setSerialPortParams(mybaud, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
                        SerialPort.PARITY_NONE);
            } catch (NumberFormatException e) {
                cp.close();
                Log.exceptionLog(e);
                return -1;
            } catch (UnsupportedCommOperationException e) {
                cp.close();
                Log.exceptionLog(e);
                return -2;
            }
        } catch (NoSuchPortException e) {
            Log.exceptionLog(e);
            return -4;
        } catch (PortInUseException e) {
            Log.exceptionLog(e);
            return -5;
        }
        return 0;
    }

    @Override
    public void close() {
        if (serialPort != null) {
            serialPort.notifyOnDataAvailable(false);
            serialPort.removeEventListener();
            serialPort.close();
            mSerialPort = null;
            m_uart_buffer = null;
            m_uart_bufferLen = 0;
        }
    }

    @Override
    public int writeData(String send) {
        OutputStream out = null;
        try {
            out = serialPort.getOutputStream();
            // UTF-8 encoding means a non-ASCII character is sent as several bytes.
            out.write(send.getBytes("utf-8"));
        } catch (IOException e) {
            Log.exceptionLog(e);
            serialPort.close();
            return -1;
        } finally {
            if (out != null) {
                try {
                    // The stream is fetched again and closed on every call. On failure the port is
                    // closed and -1 returned; success returns 0, not a byte count.
                    out.close();
                } catch (IOException e) {
                    Log.exceptionLog(e);
                    serialPort.close();
                }
            }
        }
        return 0;
    }

    @Override
    public int readData(byte[] readData, int maxLen) {
        // For example, with maxLen 100 and 250 bytes arriving: 100 are returned and 150 are kept.
        // The next call returns 100 from the leftovers alone, and the call after that returns the
        // last 50 and then reads the port.
        int readLen = 0;
        byte[] tmpReadData = new byte[5 * 1024];
        byte[] recvData = new byte[5 * 1024];

        // 如果上次缓存还有数据
        if (m_uart_bufferLen > 0) {
            int cpyLen;
            if (m_uart_bufferLen > maxLen) {
                cpyLen = maxLen;
            } else {
                cpyLen = m_uart_bufferLen;
            }
            System.arraycopy(m_uart_buffer, 0, readData, 0, cpyLen);
            readLen += cpyLen;

            // 将剩余数据移到全局缓存开始处
            System.arraycopy(m_uart_buffer, cpyLen, tmpReadData, 0, m_uart_bufferLen - cpyLen);
            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0); // 清空m_uart_buffer，准备存放剩余数据
            System.arraycopy(tmpReadData, 0, m_uart_buffer, 0, m_uart_bufferLen);
            m_uart_bufferLen -= cpyLen;
        }

        // 缓存数据已经充足
        if (readLen == maxLen) {
            return readLen;
        }

        Arrays.fill(tmpReadData, 0, tmpReadData.length, (byte) 0); // 清空tmpReadData
        InputStream in = null;
        int byteRead = 0;
        int recvLen = 0;
        try {
            in = serialPort.getInputStream();
            // Takes what is available, one chunk per available() result, until the 5 KB recvData
            // is full; the rest waits in the port. Only the bytes a read returns are counted.
            while (recvLen < recvData.length && (byteRead = in.available()) != 0) {
                byte[] tmp = new byte[Math.min(byteRead, recvData.length - recvLen)];
                if ((byteRead = in.read(tmp)) > 0) {
                    System.arraycopy(tmp, 0, recvData, recvLen, byteRead);
                    recvLen += byteRead;
                }
            }
        } catch (IOException e) {
            serialPort.close();
            Log.exceptionLog(e);
            return -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.exceptionLog(e);
                    serialPort.close();
                }
            }
        }
        // A negative value can only come from read() reporting end of stream.
        if (byteRead < 0) {
            return -1;
        }

        // If everything fits, all received bytes are appended. Otherwise only maxLen minus readLen
        // are copied, capped by readData's length, and the rest becomes the new leftover.
        if (readLen + recvLen <= maxLen) {
            System.arraycopy(recvData, 0, readData, readLen, recvLen);
            readLen += recvLen;
        } else {
            int cpyLen = maxLen - readLen;
            if (cpyLen > readData.length) {
                cpyLen = readData.length;
            }
            System.arraycopy(recvData, 0, readData, readLen, cpyLen);
            readLen = maxLen;
            // 将剩余数据存入全局缓存
            m_uart_bufferLen = recvLen - cpyLen;
            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0); // 清空m_uart_buffer，准备存放剩余数据
            System.arraycopy(recvData, cpyLen, m_uart_buffer, 0, m_uart_bufferLen);
        }

        return readLen;
    }

    /**
     * Discards input until available() reports 0, reading up to 5 KB at a time. I/O errors close
     * the port and are logged, not thrown; one while discarding ends the reset.
     */
    @Override
    public void reset() {
        byte[] readData = new byte[5 * 1024];
        InputStream in = null;
        try {
            in = serialPort.getInputStream();
        } catch (IOException e) {
            serialPort.close();
            Log.exceptionLog(e);
        }
        int dataLen = 0;
        if (null != in) {
            try {
                dataLen = in.available();
            } catch (IOException e) {
                serialPort.close();
                Log.exceptionLog(e);
            }
        }
        // dataLen stays 0 when the stream or its first available() call failed, so the loop does
        // not run.
        while (dataLen != 0) {
            if (null != in) {
                try {
                    in.read(readData);
                } catch (IOException e) {
                    serialPort.close();
                    Log.exceptionLog(e);
                    return;
                }
            }
            if (null != in) {
                try {
                    dataLen = in.available();
                } catch (IOException e) {
                    serialPort.close();
                    Log.exceptionLog(e);
                    return;
                }
            }
        }
    }
}
