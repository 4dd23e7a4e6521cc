/* Stand-in for Clover's remotepay ManualRefundResponse (connector sdk): the reply to a manual refund, with its Credit. */
package com.clover.sdk.v3.remotepay;

import com.clover.sdk.v3.payments.Credit;

public class ManualRefundResponse extends BaseResponse {
    private Credit credit;

    public Credit getCredit() { return credit; }
    public void setCredit(Credit credit) { this.credit = credit; }
}
