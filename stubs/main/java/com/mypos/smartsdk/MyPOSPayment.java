/* Stand-in for the myPOS smart sdk's MyPOSPayment: a payment request, made with its builder. */
package com.mypos.smartsdk;

public class MyPOSPayment {
    double productAmount;
    Currency currency;
    String foreignTransactionId;
    int printMerchantReceipt, printCustomerReceipt;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final MyPOSPayment p = new MyPOSPayment();

        public Builder productAmount(double amount) { p.productAmount = amount; return this; }
        public Builder currency(Currency currency) { p.currency = currency; return this; }
        public Builder foreignTransactionId(String id) { p.foreignTransactionId = id; return this; }
        public Builder printMerchantReceipt(int mode) { p.printMerchantReceipt = mode; return this; }
        public Builder printCustomerReceipt(int mode) { p.printCustomerReceipt = mode; return this; }

        public MyPOSPayment build() {
            if (p.productAmount <= 0 || p.currency == null)
                throw new IllegalArgumentException("A payment needs a positive amount and a currency");
            return p;
        }
    }
}
