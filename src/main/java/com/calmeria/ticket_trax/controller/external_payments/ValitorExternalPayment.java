package com.calmeria.ticket_trax.controller.external_payments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.calmeria.ticket_trax.ExternalPaymentActivity;
import com.calmeria.ticket_trax.common.Constants;

import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ValitorExternalPayment  extends ExternalPaymentController {

    private ExternalPaymentActivity mActivity;
    /**
     * Result decoded by setAuthorizationResult. initialize does not clear it, and every outcome
     * except a user cancel replaces it with a new instance.
     */
    private static ExternalPaymentResponse mActivityResponse;
    /**
     * Volatile so the polling loop sees the write made by setAuthorizationResult. initialize must
     * run before authorizeTransaction, because unboxing a null Boolean in the loop throws.
     */
    private static volatile Boolean mComplete;
    /**
     * Not volatile, but setAuthorizationResult writes it before the volatile mComplete, so it is
     * visible once the loop sees completion.
     */
    private static Boolean bCancelled;
    /**
     * Kept static so the static parseExtendedResult can reach a content resolver; it is set by
     * each constructor call.
     */
    private static Context mAppContext;

    private final String PAYMENT_URI_AUTHORITY = "valitor.payment.result";
    private final String PAYMENT_URI_SCHEME = "datatrax.valitor.integration";

    public ValitorExternalPayment(Context applicationContext){
        // Registers which capture workflow this controller implements with the base class.
        super.setExternalPaymentApplication(Constants.PAYCARD_CAPTURE_WORKFLOW__VALITOR);
        mAppContext = applicationContext;
    }

    @Override
    public int authorizeTransaction(ExternalPaymentRequest request) {

        // Create appropriate value for Pax Payment Intent
        String transactionType;
        // Only purchase, return and void are mapped. Any other type returns ST_NOT_IMPLEMENTED
        // before anything is launched or any shared state is touched.
        switch(request.iTransactionType){
            case Constants.TRXTYPE_PURCHASE:
                transactionType = "PAYMENT";
                break;
            case Constants.TRXTYPE_RETURN:
                transactionType = "REFUND";
                break;
            case Constants.TRXTYPE_VOID:
                transactionType = "REVERSAL";
                break;
            default:
                return Constants.ST_NOT_IMPLEMENTED;
        }

        // Build the URI that Pax should return the response to
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(PAYMENT_URI_SCHEME).authority(PAYMENT_URI_AUTHORITY);
        // Holds the callback string built from the two constants, passed below as the "uri"
        // parameter.
        String callBackURI = uriBuilder.build().toString();

        // Build the intent to open Pax app
        Uri.Builder paxIntentBuilder = new Uri.Builder();
        // The amount is the raw long with no formatting, so an lGrandTotal of 1250 is sent as
        // amount=1250. appendQueryParameter URL-encodes each value, including the nested callback
        // URI.
        paxIntentBuilder.scheme("pax").authority("payment")
                .appendQueryParameter("callerPackage","com.calmeria.ticket_trax")
                .appendQueryParameter("paymentType",transactionType)
                .appendQueryParameter("amount",Long.toString(request.lGrandTotal))
                .appendQueryParameter("callerTrxId",request.sTerminalTransactionID)
                .appendQueryParameter("confirmOperation","false")
                .appendQueryParameter("receiptByEcr","true")
                .appendQueryParameter("uri",callBackURI);
        Intent paxIntent = new Intent(Intent.ACTION_VIEW, paxIntentBuilder.build());

        // Start intent
        mActivity = ExternalPaymentActivity.getInstance();
        try{
            mActivity.startActivity(paxIntent);
        } catch (ActivityNotFoundException e) {
            // Returns at once when no app handles the "pax" scheme, leaving mComplete false.
            return Constants.ST_EXTPAYWFLOW__PAYMENT_MODULE_NOT_INSTALLED;
        }

        // Wait for the intent to call back via the URI
        while(!mComplete){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // If the transaction was cancelled, return cancelled
        if (bCancelled)
            return Constants.ST_CANCEL;

        // Otherwise, populate the payment response from the activity response
        mPaymentResponse.sAccountName = mActivityResponse.sAccountName;
        mPaymentResponse.sAccountNumber = mActivityResponse.sAccountNumber;
        mPaymentResponse.sAuthorizationCode = mActivityResponse.sAuthorizationCode;
        mPaymentResponse.iCardCapturedMethod = mActivityResponse.iCardCapturedMethod;
        mPaymentResponse.sEMVApplicationIdentifier = mActivityResponse.sEMVApplicationIdentifier;
        mPaymentResponse.sEMVApplicationName = mActivityResponse.sEMVApplicationName;
        mPaymentResponse.sEMVCustomerVerificationResults = mActivityResponse.sEMVCustomerVerificationResults;
        mPaymentResponse.sEMVFirstApplicationCryptogram = mActivityResponse.sEMVFirstApplicationCryptogram;
        mPaymentResponse.sEMVTerminalVerifcationResults = mActivityResponse.sEMVTerminalVerifcationResults;
        mPaymentResponse.sEMVTransactionStatusInformation = mActivityResponse.sEMVTransactionStatusInformation;
        // Unlike the other fields, this is taken from the request, echoing the caller's
        // transaction id that was sent as callerTrxId.
        mPaymentResponse.sHostDataOne = request.sTerminalTransactionID;
        mPaymentResponse.sReferenceNumber = mActivityResponse.sReferenceNumber;
        mPaymentResponse.sResponseCode = mActivityResponse.sResponseCode;
        mPaymentResponse.sResponseMessage = mActivityResponse.sResponseMessage;
        mPaymentResponse.bSignatureRequired = mActivityResponse.bSignatureRequired;
        mPaymentResponse.sTraceNumber = mActivityResponse.sTraceNumber;
        // Every non-cancelled path in setAuthorizationResult sets this to approved, declined or
        // not completed.
        mPaymentResponse.iTransactionResultCode = mActivityResponse.iTransactionResultCode;
        mPaymentResponse.bVerifiedByPin = mActivityResponse.bVerifiedByPin;

        // Declined and not-completed outcomes also return ST_OK; the caller must read
        // iTransactionResultCode to tell them apart.
        return Constants.ST_OK;
    }

    @Override
    public void externalPaymentAppStop() {
        ExternalPaymentActivity.getInstance().stopActivity();
    }

    @Override
    public int initialize() {
        // Gives each transaction an empty response to fill. Both flags must be false before the
        // payment app is launched, or the wait loop would end at once.
        mPaymentResponse = new ExternalPaymentResponse();
        bCancelled = false;
        mComplete = false;
        return Constants.ST_OK;
    }

    /**
     * Maps the callback's "result" and "message" parameters to an outcome. For example,
     * result=NOT_DEFINED with message "Authorization denied" becomes DECLINED carrying that
     * message. "Cancelled by user" only sets bCancelled, and any unknown result becomes
     * NOT_COMPLETED. optResult is read only for APPROVED.
     */
    public static void setAuthorizationResult(Uri result, Uri optResult){

        String authResult = result.getQueryParameter("result");
        String authMessage = result.getQueryParameter("message");
        String authOptMessage = result.getQueryParameter("optMessage");

        // Create the base activity response
        if(authResult.equals("APPROVED")){
            mActivityResponse = new ExternalPaymentResponse();
            // parseExtendedResult writes into mActivityResponse, so it must run after the new
            // instance is created above. The approved code is set afterwards and cannot be
            // overwritten by the parsed data.
            if(optResult != null)
                parseExtendedResult(optResult);
            mActivityResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__APPROVED;
        }else if(authResult.equals("DECLINED")){
            mActivityResponse = new ExternalPaymentResponse();
            mActivityResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__DECLINED;
            mActivityResponse.sResponseMessage = authMessage;
        }else if (authResult.equals("NOT_DEFINED")){
            if (authMessage.equals("Cancelled by user")){
                bCancelled = true;
            }else if(authMessage.equals("Authorization denied")){
                mActivityResponse = new ExternalPaymentResponse();
                mActivityResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__DECLINED;
                mActivityResponse.sResponseMessage = authMessage;
            }else{
                mActivityResponse = new ExternalPaymentResponse();
                mActivityResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__NOT_COMPLETED;
            }
        } else{
            mActivityResponse = new ExternalPaymentResponse();
            mActivityResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__NOT_COMPLETED;
        }

        // Set last so every field above is written before the waiting thread proceeds.
        mComplete = true;
    }

    /**
     * Reads the whole content at the URI into memory and copies the JSON fields it recognises into
     * mActivityResponse. Any failure to open or read leaves the buffer null, so only the result
     * code and the other base fields remain.
     */
    private static void parseExtendedResult(Uri uri){
        byte[] buffer = null;
        try (ParcelFileDescriptor pfd = mAppContext.getContentResolver().openFileDescriptor(uri, "r");
             FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
            // available() is taken as the full content length. A size of zero leaves buffer null
            // and skips parsing altogether.
            long size = fis.available();
            if (size > 0) {
                buffer = new byte[(int) size];
                fis.read(buffer);
            }
        } catch (IOException | SecurityException e) {
            // Ignore exception - the extended result is optional
        }

        if(buffer != null){
            try {
                // Decoded with the platform default charset.
                String jsonString = new String(buffer);
                JSONObject jsonObject = new JSONObject(jsonString);
                try {
                    // Each field sits in its own try because getString throws on a missing key, so
                    // an absent field is skipped and keeps its default while the rest are still
                    // read.
                    mActivityResponse.sAccountName = jsonObject.getString("cardholderName");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    mActivityResponse.sAccountNumber = jsonObject.getString("maskedPan");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    mActivityResponse.sAuthorizationCode = jsonObject.getString("authorizationCode");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    // Codes are matched exactly. For example, "CLI" maps to contactless ICC and
                    // "MAG" to swiped, while any unrecognised code leaves iCardCapturedMethod
                    // unchanged.
                    String inputType = jsonObject.getString("cardInputType");
                    if(inputType.equals("CLI"))
                        mActivityResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__EMV_CONTACTLESS__ICC;
                    else if(inputType.equals("CLM"))
                        mActivityResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__EMV_CONTACTLESS__MAGSTRIPE;
                    else if(inputType.equals("ICC"))
                        mActivityResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__EMV_CONTACT;
                    else if(inputType.equals("MAG"))
                        mActivityResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__SWIPED;
                    else if(inputType.equals("MAN"))
                        mActivityResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__MANUALY_KEYED;
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    mActivityResponse.sEMVCustomerVerificationResults = jsonObject.getString("cvmResult");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    mActivityResponse.sEMVApplicationIdentifier = jsonObject.getString("applicationID");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    mActivityResponse.sEMVApplicationName = jsonObject.getString("applicationLabel");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    mActivityResponse.sReferenceNumber = jsonObject.getString("onlineID");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    mActivityResponse.sResponseCode = jsonObject.getString("actionCode");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    // Uses a substring test, so "true" gives true and "false" gives false.
                    mActivityResponse.bSignatureRequired = jsonObject.getString("signatureRequired").contains("true");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    mActivityResponse.sEMVFirstApplicationCryptogram = jsonObject.getString("tc");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    mActivityResponse.sEMVTerminalVerifcationResults = jsonObject.getString("tvr");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    mActivityResponse.sTraceNumber = jsonObject.getString("stan");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    mActivityResponse.sEMVTransactionStatusInformation = jsonObject.getString("tsi");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }
                try {
                    String receipt = jsonObject.getString("receipt");
                    // PIN verification is inferred only by searching the receipt text for "PIN
                    // verified".
                    mActivityResponse.bVerifiedByPin = receipt.contains("PIN verified");
                } catch (Exception e){
                    // Ignore Exception - don't expect all the fields
                }


            } catch (JSONException e) {
                // Ignore exception - don't expect any fields at all
            }
        }

    }
}
