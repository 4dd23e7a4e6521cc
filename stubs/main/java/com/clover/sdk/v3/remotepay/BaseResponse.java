/* Stand-in for Clover's remotepay BaseResponse (connector sdk): whether a reply succeeded. */
package com.clover.sdk.v3.remotepay;

public class BaseResponse {
    private Boolean success = false;

    public Boolean getSuccess() { return success; }
    public void setSuccess(Boolean success) { this.success = success; }
}
