/* Stand-in for the Woosim printer SDK's WoosimCmd: builds the byte commands the app sends to a Woosim
 * Bluetooth printer/card reader (ESC/POS style). Only the commands the app calls. */
package com.woosim.printer;

public class WoosimCmd {
    static final byte ESC = 0x1b, GS = 0x1d, DLE = 0x10, EOT = 0x04, FF = 0x0c;

    /** ESC @: reset the printer to its defaults. */
    public static byte[] initPrinter() { return new byte[] { ESC, '@' }; }

    /** ESC L: enter page mode. */
    public static byte[] setPageMode() { return new byte[] { ESC, 'L' }; }

    /** FF: print the page buffer and return to standard mode. */
    public static byte[] PM_setStdMode() { return new byte[] { FF }; }

    /** ESC a n: text alignment (0 left, 1 centre, 2 right). */
    public static byte[] setTextAlign(int align) { return new byte[] { ESC, 'a', (byte) align }; }

    /** Prefix to text data sent for printing (text is printed as it arrives: nothing to add). */
    public static byte[] printData() { return new byte[0]; }

    /** ESC t n (code table), ESC M n (character type), GS ! n (size: n times wider/taller). */
    public static byte[] setCodeTable(int codeTable, int charType, int fontSize) {
        int s = Math.max(0, fontSize - 1) & 7;
        return new byte[] { ESC, 't', (byte) codeTable, ESC, 'M', (byte) charType, GS, '!', (byte) (s << 4 | s) };
    }

    /** DLE EOT 1: ask for the one-byte device status. */
    public static byte[] queryStatus() { return new byte[] { DLE, EOT, 1 }; }

    /** ESC m '2': card reader waits for a swipe and sends tracks 1 and 2. */
    public static byte[] MSR_doubleTrackMode() { return new byte[] { ESC, 'm', '2' }; }

    /** ESC m '0': card reader leaves its swipe mode. */
    public static byte[] MSR_exit() { return new byte[] { ESC, 'm', '0' }; }
}
