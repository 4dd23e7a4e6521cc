/* Stand-in for Clover's remotepay ManualRefundRequest (connector sdk): a refund to a card, not tied to a payment. */
package com.clover.sdk.v3.remotepay;

public class ManualRefundRequest extends TransactionRequest {
}
