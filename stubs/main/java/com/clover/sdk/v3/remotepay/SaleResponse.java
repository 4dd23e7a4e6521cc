/* Stand-in for Clover's remotepay SaleResponse (connector sdk): the reply to a sale, with its Payment. */
package com.clover.sdk.v3.remotepay;

import com.clover.sdk.v3.payments.Payment;

public class SaleResponse extends BaseResponse {
    private Payment payment;

    public Payment getPayment() { return payment; }
    public void setPayment(Payment payment) { this.payment = payment; }
}
