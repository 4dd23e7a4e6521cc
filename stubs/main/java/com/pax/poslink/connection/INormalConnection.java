/* Stand-in for the PAX POSLink SDK's INormalConnection: a byte link to the terminal. */
package com.pax.poslink.connection;

public interface INormalConnection {
    int open();

    int syncRead(byte[] readData, int maxLen, int timeout_ms);

    int syncWrite(String writeData, int timeout_ms);

    void reset();

    void close();
}
