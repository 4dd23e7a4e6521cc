/* Stand-in for the Janam/Bluebird device SDK's MsrResultCallback: told the outcome of each card read.
 * value: low byte the read status (0 read, else an error code), bit 8 set when track 1 was not read,
 * bit 9 set when track 2 was not read. */
package device.common;

public interface MsrResultCallback {
    void onResult(int type, int value);
}
