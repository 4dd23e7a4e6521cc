/* Stand-in for the PAX POSLink SDK's PaymentResponse: the terminal's answer to a PaymentRequest.
 * PosLink.ProcessTrans builds it from the request and the answer of the terminal's payment app
 * (broadcast ACTION_TERMINAL, extras: answer = approve / decline / timeout, card, entry = keyed /
 * swipe / tap / scan / chip / fallback), with the EMV data in ExtData as XML elements. A void finds the
 * sale this terminal approved under OrigRefNum and answers with its amount and card. */
package com.pax.poslink;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PaymentResponse {
    public static final String ACTION_TERMINAL = "com.pax.poslink.TERMINAL";
    /**
     * Unlike POSLink, where the terminal and its host decide a transaction, this stub keeps each
     * approved sale in memory under its RefNum so that a later void can find it; the table is lost
     * when the process ends.
     */
    private static final Map<String, PaymentResponse> sApproved = new HashMap<>();

    public String ResultCode = "", ResultTxt = "", Message = "", HostCode = "";
    public String AuthCode = "", RefNum = "", ApprovedAmount = "", CardType = "", BogusAccountNum = "", ExtData = "";
    private String pan;
    private int entryMode;

    public PaymentResponse() {
    }

    PaymentResponse(PaymentRequest request, Intent answer) {
        String choice = answer.getStringExtra("answer");
        if ("timeout".equals(choice)) {
            ResultCode = "100001";
            ResultTxt = "TIMEOUT";
            return;
        }
        PaymentResponse original = sApproved.get(request.OrigRefNum);
        if (request.TransType == 4 && original == null) {
            ResultCode = "100023";
            ResultTxt = "ORIGINAL TRANSACTION NOT FOUND";
            return;
        }
        boolean isVoid = request.TransType == 4;
        pan = isVoid ? original.pan : answer.getStringExtra("card");
        entryMode = isVoid ? original.entryMode
                : Arrays.asList("keyed", "swipe", "tap", "scan", "chip", "fallback").indexOf(answer.getStringExtra("entry"));
        ApprovedAmount = isVoid ? original.ApprovedAmount : request.Amount;
        CardType = cardType(pan);
        BogusAccountNum = pan.substring(pan.length() - 4);
        String seed = pan + ApprovedAmount + request.ECRRefNum + request.TransType;

        boolean emv = entryMode == 2 || entryMode == 4;
        ExtData = "<PLEntryMode>" + entryMode + "</PLEntryMode><CARDBIN>" + pan.substring(0, 6) + "</CARDBIN>"
                + "<CVM>" + (entryMode == 4 ? "1" : emv ? "0" : "6") + "</CVM>";
        if (emv)
            ExtData += "<AID>" + aid(CardType) + "</AID><APPLAB>" + CardType + (request.TenderType == 2 ? " DEBIT" : " CREDIT")
                    + "</APPLAB><TVR>" + (entryMode == 4 ? "0000008000" : "0000000000") + "</TVR><TC>"
                    + String.format("%016X", (long) seed.hashCode() * 0x9E3779B97F4A7C15L) + "</TC><TSI>"
                    + (entryMode == 4 ? "E800" : "0000") + "</TSI>";

        if (!"approve".equals(choice)) {
            ResultCode = "000100";
            ResultTxt = "DECLINE";
            HostCode = "05";
            Message = "DECLINED";
            return;
        }
        ResultCode = "000000";
        ResultTxt = "OK";
        HostCode = "00";
        Message = "APPROVED";
        // In POSLink the authorization code and reference number come from the host; this stub
        // derives both from a hash of the card number, amount, ECR reference and transaction type,
        // so the same inputs always give the same codes.
        AuthCode = digits(seed, 6);
        RefNum = digits(seed + "REF", 12);
        if (isVoid)
            sApproved.remove(request.OrigRefNum);
        else if (request.TransType == 2)
            sApproved.put(RefNum, this);
    }

    private static String cardType(String pan) {
        if (pan.startsWith("4")) return "VISA";
        if (pan.matches("5[1-5].*|2[2-7].*")) return "MASTERCARD";
        if (pan.matches("3[47].*")) return "AMEX";
        if (pan.matches("6011.*|65.*|64[4-9].*")) return "DISCOVER";
        if (pan.matches("3[068].*")) return "DINERCLUB";
        if (pan.matches("35.*")) return "JCB";
        if (pan.matches("5[06-8].*|6.*")) return "MAESTRO";
        return "OTHER";
    }

    private static String aid(String cardType) {
        switch (cardType) {
            case "VISA": return "A0000000031010";
            case "MASTERCARD": return "A0000000041010";
            case "AMEX": return "A00000002501";
            case "DISCOVER": return "A0000001523010";
            case "MAESTRO": return "A0000000043060";
            default: return "A0000000000000";
        }
    }

    private static String digits(String seed, int n) {
        String s = Long.toString(Math.floorMod((long) seed.hashCode() * 2654435761L, 1000000000000L));
        return String.format("%12s", s).replace(' ', '0').substring(12 - n);
    }
}
