/* Stand-in for Clover's remotepay CapturePreAuthResponse (connector sdk): a reply the payment connector never sends here. */
package com.clover.sdk.v3.remotepay;

public class CapturePreAuthResponse extends BaseResponse {
}
