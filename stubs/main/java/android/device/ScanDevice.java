/* Stand-in for Munbyn's android.device.ScanDevice: powers the terminal's scan engine on and off and picks its output
 * mode (0: each read is broadcast as scan.rcv.message with extras "barocode" and "length"). */
package android.device;

public class ScanDevice {
    // the scan engine's state, one per terminal
    private static boolean opened;
    private static int outScanMode = 1;

    public void setOutScanMode(int mode) { outScanMode = mode; }

    public int getOutScanMode() { return outScanMode; }

    public boolean openScan() { opened = true; return true; }

    public boolean closeScan() { opened = false; return true; }

    public boolean isScanOpened() { return opened; }
}
