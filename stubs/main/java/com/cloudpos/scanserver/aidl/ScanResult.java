/* Stand-in for the CloudPOS scan service's ScanResult: a result code (1: a barcode was read, -3: the scan ended
 * without one) and the barcode's text. */
package com.cloudpos.scanserver.aidl;

public class ScanResult {
    private final int resultCode;
    private final String text;

    public ScanResult(int resultCode, String text) {
        this.resultCode = resultCode;
        this.text = text;
    }

    public int getResultCode() { return resultCode; }

    public String getText() { return text; }
}
