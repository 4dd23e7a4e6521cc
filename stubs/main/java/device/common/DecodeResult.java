/* Stand-in for the Janam/Bluebird device sdk's DecodeResult: one decode from the scan engine (symbology and data);
 * toString gives the data as text, or READ_FAIL when the read failed. */
package device.common;

public class DecodeResult {
    public String symName;
    public byte[] decodeValue;

    public DecodeResult recycle() {
        symName = null;
        decodeValue = null;
        return this;
    }

    @Override
    public String toString() {
        return decodeValue == null ? "READ_FAIL" : new String(decodeValue);
    }
}
