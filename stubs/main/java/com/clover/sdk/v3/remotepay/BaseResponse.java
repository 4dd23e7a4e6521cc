/* Stand-in for Clover's remotepay BaseResponse (connector sdk): success flag, result and reason of a reply. */
package com.clover.sdk.v3.remotepay;

public class BaseResponse {
    private Boolean success = false;
    private String result;
    private String reason;

    public Boolean getSuccess() { return success; }
    public void setSuccess(Boolean success) { this.success = success; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
}
