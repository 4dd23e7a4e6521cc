/* Stand-in for Clover's remotepay VoidPaymentResponse (connector sdk): the reply to a void, naming the payment. */
package com.clover.sdk.v3.remotepay;

public class VoidPaymentResponse extends BaseResponse {
    private String paymentId;

    public String getPaymentId() { return paymentId; }
    public void setPaymentId(String paymentId) { this.paymentId = paymentId; }
}
