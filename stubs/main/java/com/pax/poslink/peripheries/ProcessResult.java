/* Stand-in for PAX POSLink's peripheries ProcessResult: the outcome of a peripheral request, a six-digit code ("000000" is success) and its message. */
package com.pax.poslink.peripheries;

public class ProcessResult {
    public static final String CODE_OK = "000000";

    private final String code;
    private final String message;

    public ProcessResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() { return code; }

    public String getMessage() { return message; }
}
