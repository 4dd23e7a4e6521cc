/* Stand-in for the PAX POSLink SDK's ProcessTransResult: how PosLink.ProcessTrans went (OK, TimeOut, ERROR) and why. */
package com.pax.poslink;

public class ProcessTransResult {
    public enum ProcessTransResultCode { OK, TimeOut, ERROR }

    public ProcessTransResultCode Code = ProcessTransResultCode.ERROR;
    public String Msg = "";
}
