/* Stand-in for Clover's remotepay SaleRequest (connector sdk): what a sale asks of the payment connector. */
package com.clover.sdk.v3.remotepay;

import com.clover.sdk.v3.payments.DataEntryLocation;

public class SaleRequest extends TransactionRequest {
    private Boolean allowOfflinePayment, approveOfflinePaymentWithoutPrompt, forceOfflinePayment;
    private Boolean autoAcceptPaymentConfirmations, autoAcceptSignature, disableCashback, disableDuplicateChecking;
    private DataEntryLocation signatureEntryLocation;
    private Long taxAmount, tipAmount, tippableAmount;

    /**
     * These values are only stored: no getter reads them back. Clover's SaleRequest has a getter
     * for each field, and its setters return the request so calls can be chained.
     */
    public void setAllowOfflinePayment(Boolean v) { allowOfflinePayment = v; }
    public void setApproveOfflinePaymentWithoutPrompt(Boolean v) { approveOfflinePaymentWithoutPrompt = v; }
    public void setForceOfflinePayment(Boolean v) { forceOfflinePayment = v; }
    public void setAutoAcceptPaymentConfirmations(Boolean v) { autoAcceptPaymentConfirmations = v; }
    public void setAutoAcceptSignature(Boolean v) { autoAcceptSignature = v; }
    public void setDisableCashback(Boolean v) { disableCashback = v; }
    public void setDisableDuplicateChecking(Boolean v) { disableDuplicateChecking = v; }
    public void setSignatureEntryLocation(DataEntryLocation v) { signatureEntryLocation = v; }
    public void setTaxAmount(Long v) { taxAmount = v; }
    public void setTipAmount(Long v) { tipAmount = v; }
    public void setTippableAmount(Long v) { tippableAmount = v; }
}
