/* Stand-in for Clover's remotepay VerifySignatureRequest (connector sdk): a message the payment connector never sends here. */
package com.clover.sdk.v3.remotepay;

public class VerifySignatureRequest {
}
