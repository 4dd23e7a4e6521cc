/* Stand-in for Clover's remotepay VoidPaymentRequest (connector sdk): which payment of which order to void, and why. */
package com.clover.sdk.v3.remotepay;

public class VoidPaymentRequest {
    private String orderId, paymentId, voidReason;
    private Boolean disablePrinting, disableReceiptSelection;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getPaymentId() { return paymentId; }
    public void setPaymentId(String paymentId) { this.paymentId = paymentId; }
    public void setVoidReason(String voidReason) { this.voidReason = voidReason; }
    public void setDisablePrinting(Boolean v) { disablePrinting = v; }
    public void setDisableReceiptSelection(Boolean v) { disableReceiptSelection = v; }
}
