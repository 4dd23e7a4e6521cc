/*
 * Runs card purchases, returns and voids on a myPOS terminal and turns the terminal's answer into
 * the app's payment response. authorizeTransaction resets the shared static flags and opens the
 * matching myPOS activity through ExternalPaymentActivity's singleton. It then blocks, polling
 * once a second, until setAuthorizationResult has parsed the activity's result Intent into
 * mActivityResponse and set mComplete. A void the terminal cannot find is sent again as a return,
 * and the parsed fields are then copied into the inherited mPaymentResponse. Because the state is
 * static, only one transaction can be in flight at a time.
 */
package com.calmeria.ticket_trax.controller.external_payments;

import android.content.Context;
import android.content.Intent;

import com.calmeria.ticket_trax.ExternalPaymentActivity;
import com.calmeria.ticket_trax.common.Constants;
import com.mypos.smartsdk.Currency;
import com.mypos.smartsdk.MyPOSAPI;
import com.mypos.smartsdk.MyPOSPayment;
import com.mypos.smartsdk.MyPOSRefund;
import com.mypos.smartsdk.MyPOSVoid;

public class myPosExternalPayment extends ExternalPaymentController {
    private ExternalPaymentActivity mActivity;
    /**
     * Filled by setAuthorizationResult and read by authorizeTransaction once mComplete is set; it
     * is static so the static result callback and the instance method share it.
     */
    private static ExternalPaymentResponse mActivityResponse;
    /**
     * Volatile so that the polling thread in authorizeTransaction sees writes made by
     * setAuthorizationResult on another thread.
     */
    private static volatile Boolean mComplete, bCancelled, mVoidTransNotFound;
    private static Context mAppContext;

    /*----------Constructor-------------------------*/
    public myPosExternalPayment(Context context){
        // Tags this controller with the myPOS capture workflow in the base class.
        super.setExternalPaymentApplication(Constants.PAYCARD_CAPTURE_WORKFLOW__MYPOS);
        mAppContext = context;

    }

    /**
     * AuthorizeTransaction
     *
     * Send Transaction through the myPos API
     *
     * @param eppRequest  External Payment Request
     * @return Transaction Result Code
     */
    @Override
    public int authorizeTransaction(ExternalPaymentRequest eppRequest) {
        // The loop runs twice only when the first pass was a void that the terminal reported as
        // not found (status 5); otherwise it runs once.
        do {
            // The flags are static and keep the last transaction's values, so each pass resets
            // them before the terminal activity is opened.
            bCancelled = false;
            mComplete = false;
            mVoidTransNotFound = false;
            switch (eppRequest.iTransactionType) {
                case Constants.TRXTYPE_PURCHASE:                 authorizeSaleTransaction(eppRequest); break;
                case Constants.TRXTYPE_RETURN:                 authorizeReturnTransaction(eppRequest); break;
                case Constants.TRXTYPE_VOID:                 authorizeVoidTransaction(eppRequest); break;
                // Unsupported types return before any activity is opened, so the wait loop below
                // is never entered for them.
                default:                return Constants.ST_NOT_IMPLEMENTED; // transaction type not supported
            }
            // Wait until the payment activity reports its result
            while (!mComplete) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // no big deal
                    e.printStackTrace();
                }
            }

            // A cancel returns at once, leaving mPaymentResponse without the terminal's data.
            if (bCancelled == true)
                return Constants.ST_CANCEL;

            // A void the terminal could not find is retried as a return
            if (mVoidTransNotFound)
                eppRequest.iTransactionType = Constants.TRXTYPE_RETURN;

        } while (mVoidTransNotFound);

        // Reached for approvals and declines alike; the approve or decline outcome travels in
        // iTransactionResultCode, while the method itself returns ST_OK.
        mPaymentResponse.lApprovedAmount = mActivityResponse.lApprovedAmount;
        mPaymentResponse.lDCCApprovedAmount = mActivityResponse.lDCCApprovedAmount;
        mPaymentResponse.sDCCCurrencyCode = mActivityResponse.sDCCCurrencyCode;
        mPaymentResponse.dDCCExchangeRate = mActivityResponse.dDCCExchangeRate;
        mPaymentResponse.sAccountName = mActivityResponse.sAccountName;
        mPaymentResponse.sAccountNumber = mActivityResponse.sAccountNumber;
        mPaymentResponse.sAuthorizationCode = mActivityResponse.sAuthorizationCode;
        mPaymentResponse.i16CardAccountType = mActivityResponse.i16CardAccountType;
        mPaymentResponse.iCardCapturedMethod = mActivityResponse.iCardCapturedMethod;
        mPaymentResponse.sEMVApplicationIdentifier = mActivityResponse.sEMVApplicationIdentifier;
        mPaymentResponse.sEMVApplicationName = mActivityResponse.sEMVApplicationName;
        mPaymentResponse.sEMVCustomerVerificationResults = mActivityResponse.sEMVCustomerVerificationResults;
        mPaymentResponse.sEMVFirstApplicationCryptogram = mActivityResponse.sEMVFirstApplicationCryptogram;
        mPaymentResponse.sEMVTerminalVerifcationResults = mActivityResponse.sEMVTerminalVerifcationResults;
        mPaymentResponse.sEMVTransactionStatusInformation = mActivityResponse.sEMVTransactionStatusInformation;
        mPaymentResponse.sHostDataOne = mActivityResponse.sHostDataOne;
        mPaymentResponse.bPaymentType = mActivityResponse.bPaymentType;
        mPaymentResponse.sReferenceNumber = mActivityResponse.sReferenceNumber;
        mPaymentResponse.sResponseCode = mActivityResponse.sResponseCode;
        mPaymentResponse.sResponseMessage = mActivityResponse.sResponseMessage;
        mPaymentResponse.bSignatureRequired = mActivityResponse.bSignatureRequired;
        mPaymentResponse.sTraceNumber = mActivityResponse.sTraceNumber;
        mPaymentResponse.iTransactionResultCode = mActivityResponse.iTransactionResultCode;
        mPaymentResponse.bVerifiedByPin = mActivityResponse.bVerifiedByPin;


        // After a retried void, iTransactionType now reads RETURN, and the caller's request object
        // keeps that change.
        switch (eppRequest.iTransactionType) {
            case Constants.TRXTYPE_PURCHASE:
            case Constants.TRXTYPE_RETURN:
                mPaymentResponse.bSignatureRequired = mActivityResponse.bSignatureRequired;
                mPaymentResponse.bVerifiedByPin = mActivityResponse.bVerifiedByPin;
                break;
        }


        // Since we were able to Authorize set the result to approved.
        return Constants.ST_OK;
    }

    /**
     * externalPaymentAppStop
     *
     * This function is called to close the external payment window.
     */
    @Override
    public void externalPaymentAppStop(){
        // Closes the terminal window through the same activity singleton that the authorize
        // methods open it on.
        ExternalPaymentActivity.getInstance().stopActivity();
    }

    @Override
    public int initialize() {
        // Gives authorizeTransaction a fresh response object to fill on each initialization.
        mPaymentResponse = new ExternalPaymentResponse();

        return Constants.ST_OK;
    }

    /**
     * Parses the myPOS activity result into a new mActivityResponse and then releases the waiting
     * authorizeTransaction by setting mComplete. The result code starts as NOT_COMPLETED and stays
     * so for status 5, where only mVoidTransNotFound is raised.
     */
    public static void setAuthorizationResult(int requestCode, int resultCode, Intent data) {
        // Create a new Response
        mActivityResponse = new ExternalPaymentResponse();
        mActivityResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__NOT_COMPLETED;

        // A result with no Intent or no extras counts as a cancel.
        if (data == null || data.getExtras() == null){
            bCancelled = true;
        }
        else{
            // A missing status reads as -1 and falls to the default branch, which, like any other
            // unlisted status, counts as a cancel.
            switch (data.getIntExtra("status", -1)){ /** Transaction Status. 0 for success, 2 for failed, 5 for PaymentActivity='Void Transaction not found', 4 for 'Device not Activated' */
                case 0:
                    // Status 0 covers both outcomes; transaction_approved, false when absent,
                    // picks approved or declined.
                    if (data.getBooleanExtra("transaction_approved", false)){
                        mActivityResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__APPROVED;
                        // Get all The returned information
                        Double dApprovedAmount = data.getDoubleExtra("amount", -1);
                        if (dApprovedAmount > 0)
                            mActivityResponse.lApprovedAmount = Math.round(dApprovedAmount * 100);
                        String sAuthCode = data.getStringExtra("authorization_code");  /** Authorization code from the bank */
                        if (sAuthCode != null)
                            mActivityResponse.sAuthorizationCode = sAuthCode;
                        String sCardBrand = data.getStringExtra("card_brand"); /** Scheme name */
                        if (sCardBrand != null)
                            setDatatraxCardInfo(sCardBrand);
                        String sEntryMode = data.getStringExtra("card_entry_mode");  /** Entry mode of the card */
                        if (sEntryMode != null) {
                            // An entry mode not listed here leaves iCardCapturedMethod at its
                            // default.
                            switch (sEntryMode){
                                case "ENTRY_MODE_MAGSTR":
                                    mActivityResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__SWIPED;
                                    break;
                                case "ENTRY_MODE_MANUAL":
                                    mActivityResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__MANUALY_KEYED;
                                    break;
                                case "ENTRY_MODE_EMV":
                                    mActivityResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__EMV_CONTACT;
                                    break;
                                case "ENTRY_MODE_CONTACTLESS":
                                case "ENTRY_MODE_CONTACTLESS_MCHIP":
                                    mActivityResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__EMV_CONTACTLESS__ICC;
                                    break;
                            }
                        }
                        String sName = data.getStringExtra("cardholder_name"); /** Card holder name, if it is applicable. */
                        if (sName != null)
                            mActivityResponse.sAccountName = sName;
                        String sDateTime = data.getStringExtra("date_time"); /** Transaction date and time */
                        if (sDateTime != null)
                            mActivityResponse.sHostDataOne = sDateTime;
                        String sAID = data.getStringExtra("AID");  /** EMV application identifier */
                        if (sAID != null)
                            mActivityResponse.sEMVApplicationIdentifier = sAID;
                        String sApplicationName = data.getStringExtra("application_name");  /** EMV application name */
                        if (sApplicationName != null)
                            mActivityResponse.sEMVApplicationName = sApplicationName;
                        String sCVM = data.getStringExtra("CVM");  /** 'P' for PIN, 'S' for Signature */
                        if (sCVM != null)
                            switch(sCVM){
                                case "P": mActivityResponse.bVerifiedByPin = true; break;
                                case "S": mActivityResponse.bSignatureRequired = true; break;
                            }
                        String sTSI = data.getStringExtra("TSI");  /** Transaction status information */
                        if (sTSI != null)
                            mActivityResponse.sEMVTransactionStatusInformation = sTSI;
                        String sTVR = data.getStringExtra("TVR");  /** Terminal verification results */
                        if (sTVR != null)
                            mActivityResponse.sEMVTerminalVerifcationResults = sTVR;
                        String sPan = data.getStringExtra("pan"); /** Card number */
                        if (sPan != null)
                            mActivityResponse.sAccountNumber = sPan.replace("-", "");
                        String sRefNumber = data.getStringExtra("reference_number");  /** Transaction reference number */
                        if (sRefNumber != null)
                            mActivityResponse.sReferenceNumber = sRefNumber;
                        String sRespCode = data.getStringExtra("response_code");  /** Transaction response code */
                        if (sRespCode != null)
                            mActivityResponse.sResponseCode = sRespCode;
                        // This overwrites any signature flag set from CVM "S" above, and becomes
                        // false when the extra is absent.
                        mActivityResponse.bSignatureRequired = data.getBooleanExtra("signature_required", false);
                        // A missing STAN is stored as "0"; authorizeVoidTransaction later parses
                        // this trace number back into an int.
                        mActivityResponse.sTraceNumber = Integer.toString(data.getIntExtra("STAN", 0));

                        if (data.getBooleanExtra("dcc_available", false)){
                            Double dDCCApprovedAmount = data.getDoubleExtra("amount_dcc", -1);
                            if (dDCCApprovedAmount > 0)
                                mActivityResponse.lDCCApprovedAmount = Math.round(dDCCApprovedAmount * 100);

                            Double dExchangeRate = data.getDoubleExtra("exchange_rate", -1); /** DCC exchange rate */
                            if (dExchangeRate > 0)
                                mActivityResponse.dDCCExchangeRate = dExchangeRate;

                            // The DCC currency is stored only when both the DCC amount and the
                            // rate were positive, so a currency code is never kept without them.
                            if (mActivityResponse.lDCCApprovedAmount > 0 && mActivityResponse.dDCCExchangeRate > 0) {
                                String sDCCCurrencyCode = data.getStringExtra("currency_dcc"); /** DCC currency */
                                if (sDCCCurrencyCode != null)
                                    mActivityResponse.sDCCCurrencyCode = sDCCCurrencyCode;
                            }
                        }
                    }
                    else{ // Denied or failed for any other reason
                        // A status-0 decline keeps only the terminal's status_text; none of the
                        // card details are parsed.
                        mActivityResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__DECLINED;
                        String sMessage = data.getStringExtra("status_text"); /** Status message */
                        if (sMessage != null)
                            mActivityResponse.sResponseMessage = sMessage;
                    }
                    break;
                case 2: { // Failed for any other reason
                    mActivityResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__DECLINED;
                    String sMessage = data.getStringExtra("status_text"); /** Status message */
                    if (sMessage != null)
                        mActivityResponse.sResponseMessage = sMessage;
                    break;
                }
                // Leaves the result code at NOT_COMPLETED; authorizeTransaction reacts to
                // mVoidTransNotFound by resubmitting as a return.
                case 5: { // Pymrnt Voide Refund Transaction Not Found
                    mVoidTransNotFound = true;
                    break;
                }
                case 4: { // Device not Activated
                    mActivityResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__DECLINED;
                    // An inactive device is reported as a decline with a fixed message, not as a
                    // cancel.
                    mActivityResponse.sResponseMessage = "DEVICE NOT ACTIVATED";
                    break;
                }
                default:
                    bCancelled = true;
                    break;
            }
        }
        // Set last, so the volatile write publishes every field above to the polling thread before
        // it reads mActivityResponse.
        mComplete = true;
    }

    /**
     * Maps the terminal's scheme name to a tender type and card scheme, matching exact upper-case
     * strings. INTERAC, LASER and MAESTRO are debit and the rest credit, PAYPASS counts as
     * Mastercard and PAYWAVE as Visa. An unknown name becomes credit with i16CardAccountType left
     * unchanged, and mActivityResponse must already exist.
     */
    public static void setDatatraxCardInfo(String sCardBrand){
        if (sCardBrand.equals("AMEX")) {
            mActivityResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
            mActivityResponse.i16CardAccountType = Constants.CARD_SCHEME_AMEX;
        }
        else if (sCardBrand.equals("CARTEBLANCHE")) {
            mActivityResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
            mActivityResponse.i16CardAccountType = Constants.CARD_SCHEME_CARTE_BLANCHE;
        }
        else if (sCardBrand.equals("CHINAUNIONPAY")) {
            mActivityResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
            mActivityResponse.i16CardAccountType = Constants.CARD_SCHEME_CHINA_UNION_PAY;
        }
        else if (sCardBrand.equals("DINERSCLUB")) {
            mActivityResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
            mActivityResponse.i16CardAccountType = Constants.CARD_SCHEME_DINERS;
        }
        else if (sCardBrand.equals("DISCOVER")) {
            mActivityResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
            mActivityResponse.i16CardAccountType = Constants.CARD_SCHEME_DISCOVER;
        }
        else if (sCardBrand.equals("INTERAC")) {
            mActivityResponse.bPaymentType = Constants.TNDRTYPE_DEBIT;
            mActivityResponse.i16CardAccountType = Constants.CARD_SCHEME_INTERAC;
        }
        else if (sCardBrand.equals("LASER")) {
            mActivityResponse.bPaymentType = Constants.TNDRTYPE_DEBIT;
            mActivityResponse.i16CardAccountType = Constants.CARD_SCHEME_LASER;
        }
        else if (sCardBrand.equals("MAESTRO")) {
            mActivityResponse.bPaymentType = Constants.TNDRTYPE_DEBIT;
            mActivityResponse.i16CardAccountType = Constants.CARD_SCHEME_MAESTRO;
        }
        else if (sCardBrand.equals("MASTERCARD") || sCardBrand.equals("PAYPASS")) {
            mActivityResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
            mActivityResponse.i16CardAccountType = Constants.CARD_SCHEME_MASTERCARD;
        }
        else if (sCardBrand.equals("VISA") || sCardBrand.equals("PAYWAVE")) {
            mActivityResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
            mActivityResponse.i16CardAccountType = Constants.CARD_SCHEME_VISA;
        }
        else
            mActivityResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
    }

    /**
     * Only CHF, EUR and GBP map to a myPOS Currency; any other code returns null, and a null code
     * throws NullPointerException from the string switch.
     */
    public static Currency translateCurrency(String sDatatraxCurrency){
        switch (sDatatraxCurrency){
            case "CHF": return Currency.CHF;
            case "EUR": return Currency.EUR;
            case "GBP": return Currency.GBP;
            default: return null;
        }
    }

    private void authorizeReturnTransaction(ExternalPaymentRequest eppRequest) {

        // The app keeps totals in cents, and myPOS takes decimal units; for example 1250 becomes
        // 12.5.
        double dAmount = eppRequest.lGrandTotal / 100.00;
        MyPOSRefund refundRequest = MyPOSRefund.builder()
                .refundAmount(dAmount)
                .currency(translateCurrency(eppRequest.sCurrencyID))
                .foreignTransactionId(eppRequest.sTerminalTransactionID)
                .printMerchantReceipt(2)
                .printCustomerReceipt(2)
                .build();
        // Opens the refund screen on the ExternalPaymentActivity singleton; its result comes back
        // through setAuthorizationResult.
        MyPOSAPI.openRefundActivity(ExternalPaymentActivity.getInstance(), refundRequest, 1, true);
    }

    private void authorizeSaleTransaction(ExternalPaymentRequest eppRequest) {

        // Same cents-to-units conversion as for returns; for example 999 becomes 9.99.
        double dAmount = eppRequest.lGrandTotal / 100.00;
        MyPOSPayment paymentRequest = MyPOSPayment.builder()
                .productAmount(dAmount)
                .currency(translateCurrency(eppRequest.sCurrencyID))
                .foreignTransactionId(eppRequest.sTerminalTransactionID)
                .printMerchantReceipt(2)
                .printCustomerReceipt(2)
                .build();
        // Returns as soon as the activity is launched; authorizeTransaction does the waiting for
        // the result.
        MyPOSAPI.openPaymentActivity(ExternalPaymentActivity.getInstance(), paymentRequest, 1, true);
    }

    private void authorizeVoidTransaction(ExternalPaymentRequest eppRequest) {

        MyPOSVoid voidRequest;
        // STAN is sent only when a trace number is present, and it must then parse as an int or
        // parseInt throws NumberFormatException. The auth code and date time match the response
        // fields that setAuthorizationResult fills from authorization_code and date_time.
        if (eppRequest.sTraceNumber.length() > 0) {
            voidRequest = MyPOSVoid.builder().
                    authCode(eppRequest.sAuthorizationCode).
                    dateTime(eppRequest.sHostDataOne).
                    STAN(Integer.parseInt(eppRequest.sTraceNumber)).
                    printMerchantReceipt(2).
                    printCustomerReceipt(2).
                    build();
        }
        else{
            voidRequest = MyPOSVoid.builder().
                    authCode(eppRequest.sAuthorizationCode).
                    dateTime(eppRequest.sHostDataOne).
                    printMerchantReceipt(2).
                    printCustomerReceipt(2).
                    build();
        }
        // If the terminal cannot find this transaction, its status 5 makes authorizeTransaction
        // send the request again as a return.
        MyPOSAPI.openVoidActivity(ExternalPaymentActivity.getInstance(), voidRequest, 1, true);
    }
}
