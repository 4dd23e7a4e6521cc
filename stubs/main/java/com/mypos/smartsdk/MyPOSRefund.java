/* Stand-in for the myPOS smart sdk's MyPOSRefund: a refund request, made with its builder. */
package com.mypos.smartsdk;

public class MyPOSRefund {
    double refundAmount;
    Currency currency;
    String foreignTransactionId;
    int printMerchantReceipt, printCustomerReceipt;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final MyPOSRefund r = new MyPOSRefund();

        public Builder refundAmount(double amount) { r.refundAmount = amount; return this; }
        public Builder currency(Currency currency) { r.currency = currency; return this; }
        public Builder foreignTransactionId(String id) { r.foreignTransactionId = id; return this; }
        public Builder printMerchantReceipt(int mode) { r.printMerchantReceipt = mode; return this; }
        public Builder printCustomerReceipt(int mode) { r.printCustomerReceipt = mode; return this; }

        public MyPOSRefund build() {
            if (r.refundAmount <= 0 || r.currency == null)
                throw new IllegalArgumentException("A refund needs a positive amount and a currency");
            return r;
        }
    }
}
