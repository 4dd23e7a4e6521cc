/* Stand-in for Clover's remotepay ReadCardDataResponse (connector sdk): a reply the payment connector never sends here. */
package com.clover.sdk.v3.remotepay;

public class ReadCardDataResponse extends BaseResponse {
}
