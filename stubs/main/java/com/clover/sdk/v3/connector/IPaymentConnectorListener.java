/* Stand-in for Clover's IPaymentConnectorListener (connector sdk): the callbacks a PaymentConnector answers through. */
package com.clover.sdk.v3.connector;

import com.clover.sdk.v3.remotepay.*;

public interface IPaymentConnectorListener {
    void onDeviceConnected();
    void onDeviceDisconnected();
    void onSaleResponse(SaleResponse response);
    void onManualRefundResponse(ManualRefundResponse response);
    void onVoidPaymentResponse(VoidPaymentResponse response);
    void onAuthResponse(AuthResponse response);
    void onPreAuthResponse(PreAuthResponse response);
    void onCapturePreAuthResponse(CapturePreAuthResponse response);
    void onCloseoutResponse(CloseoutResponse response);
    void onConfirmPaymentRequest(ConfirmPaymentRequest request);
    void onReadCardDataResponse(ReadCardDataResponse response);
    void onRefundPaymentResponse(RefundPaymentResponse response);
    void onRetrievePaymentResponse(RetrievePaymentResponse response);
    void onRetrievePendingPaymentsResponse(RetrievePendingPaymentsResponse response);
    void onTipAdded(TipAdded tipAdded);
    void onTipAdjustAuthResponse(TipAdjustAuthResponse response);
    void onVaultCardResponse(VaultCardResponse response);
    void onVerifySignatureRequest(VerifySignatureRequest request);
    void onVoidPaymentRefundResponse(VoidPaymentRefundResponse response);
}
