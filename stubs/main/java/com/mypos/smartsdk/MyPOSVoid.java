/* Stand-in for the myPOS smart sdk's MyPOSVoid: voids the transaction with this authorization code,
 * date and time and, when given, STAN; made with its builder. */
package com.mypos.smartsdk;

public class MyPOSVoid {
    String authCode, dateTime;
    Integer STAN;
    int printMerchantReceipt, printCustomerReceipt;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final MyPOSVoid v = new MyPOSVoid();

        public Builder authCode(String code) { v.authCode = code; return this; }
        public Builder dateTime(String dateTime) { v.dateTime = dateTime; return this; }
        public Builder STAN(int stan) { v.STAN = stan; return this; }
        public Builder printMerchantReceipt(int mode) { v.printMerchantReceipt = mode; return this; }
        public Builder printCustomerReceipt(int mode) { v.printCustomerReceipt = mode; return this; }

        public MyPOSVoid build() {
            return v;
        }
    }
}
