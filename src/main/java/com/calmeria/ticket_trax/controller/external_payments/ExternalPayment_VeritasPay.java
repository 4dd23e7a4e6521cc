/*
 * Runs a card sale or void through the VPIService library and reads its answer back from an
 * activity result. initialize clears the result fields. authorizeTransaction then takes the
 * current ExternalPaymentActivity, builds a new VPIService on it and starts the transaction
 * without waiting. The answer arrives through the static setVeritasPayTransactionData, which fills
 * static fields shared by every instance. getTransactionData then copies those fields into the
 * response and decides approval from them.
 */
package com.calmeria.ticket_trax.controller.external_payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calmeria.ticket_trax.ExternalPaymentActivity;
import com.calmeria.ticket_trax.common.Constants;
import com.example.vpiservice.VPIService;

public class ExternalPayment_VeritasPay extends ExternalPaymentController
{
    /**
     * Raised by every branch of authorizeTransaction, the default one included, and not cleared by
     * initialize.
     */
    private static boolean bVeritasPayStatus;

    private ExternalPaymentActivity mActivity;

    private String responseText = null;
    private static String Status;
    private static String authorizationNumber;
    private static String referenceNumber;
    private static String traceNumber;
    private static String cardAppName;
    private static String cardID;
    private static String CVM;
    private static String TVR;
    private static String appCryptogram;
    private static String hostStatus;
    private static String hostCode;
    private static String hostMsg;
    private static String cardMethod;
    private static String pinEntry;
    private static String Sign;
    private VPIService service;

    /**
     * True once a result bundle was parsed; it makes getResponseCode judge by the host code
     * instead of the activity result.
     */
    private static boolean bPaymentData;

    public ExternalPayment_VeritasPay()
    {
        super.setExternalPaymentApplication(Constants.PAYCARD_CAPTURE_WORKFLOW__VERITAS_PAY_VPI);
    }

    @Override
    public int initialize()
    {
        mPaymentResponse = new ExternalPaymentResponse();
        // The results are static: clear the last transaction's, so an answer without data reads as its own
        bPaymentData = bPaymentResult = bPaymentCancel = false;
        authorizationNumber = referenceNumber = traceNumber = cardAppName = cardID = TVR = appCryptogram = hostCode = hostMsg = null;
        return Constants.ST_OK;
    }

    public boolean getExternalPaymentAppStatus()
    {
        return bVeritasPayStatus;
    }

    public boolean getExternalPaymentAppResult()
    {
        return bPaymentResult;
    }

    public boolean getExternalPaymentAppCancel()
    {
        return bPaymentCancel;
    }

    @Override
    public void externalPaymentAppStop()
    {
        // mActivity is only set in authorizeTransaction, so stopping needs a transaction to have
        // been started first.
        mActivity.stopActivity();
    }

    @Override
    public int authorizeTransaction(ExternalPaymentRequest paymentRequest)
    {
        // Get the activity
        mActivity = ExternalPaymentActivity.getInstance();

        // Initialize the Veritas Pay service
        service = new VPIService(mActivity);

        switch (paymentRequest.iTransactionType)
        {
            case Constants.TRXTYPE_PURCHASE: // Sale
                // The total is divided by 100.0, so 1250 is passed as 12.5, together with the
                // terminal transaction ID.
                service.onPurchase(paymentRequest.lGrandTotal / 100.0, paymentRequest.sTerminalTransactionID, true);
                bVeritasPayStatus = true;
                break;
            // Returns and voids both go through onVoid with the same amount and transaction ID.
            case Constants.TRXTYPE_RETURN:
            case Constants.TRXTYPE_VOID:
                service.onVoid(paymentRequest.lGrandTotal / 100.0, paymentRequest.sTerminalTransactionID, true);
                bVeritasPayStatus = true;
                break;
            default:
                // Raise flag to notify the back end
                bVeritasPayStatus = true;
                break;
        }

        return Constants.ST_OK;
    }

    /**
     * Static so the activity can forward its result; request codes other than the purchase and
     * void codes from Constants leave the data fields untouched.
     */
    public static void setVeritasPayTransactionData(int requestCode, int resultCode, Intent data)
    {
        // Check which request we're responding to
        if (requestCode == Constants.PURCHASE_TRANSACTION.intValue() || requestCode == Constants.VOID_TRANSACTION.intValue())
        {
            // Make sure data came back
            if (data != null)
            {
                // Get the data and store it
                Bundle payt_msg = data.getExtras();
                Status = payt_msg.getString("STATUS");
                authorizationNumber = payt_msg.getString("AUTH_NUMBER");
                referenceNumber = payt_msg.getString("REF_NUMBER");
                traceNumber = payt_msg.getString("TRACE_NUMBER");
                cardAppName = payt_msg.getString("CARD_APP_NAME");
                cardID = payt_msg.getString("CARD_AID");
                CVM = payt_msg.getString("CVM");
                TVR = payt_msg.getString("TVR");
                appCryptogram = payt_msg.getString("APP_CRYPTOGRAM");
                hostStatus = payt_msg.getString("RESPONSE_STATUS");
                hostCode = payt_msg.getString("RESPONSE_ERR");
                hostMsg = payt_msg.getString("RESPONSE_MSG");
                // Bundle.getInt gives 0 for a missing key, so an absent card method reads as 0,
                // which the legend prefixed here lists as swipe.
                cardMethod = "(0-SWIPE; 1-INSERT; 2-CONTACT LESS) : " + String.valueOf(payt_msg.getInt("CARD_METHOD"));
                pinEntry = String.valueOf(payt_msg.getInt("PIN_ENTRY"));
                Sign = payt_msg.getString("SIGNATURE");

                bPaymentData = true; // Raise flag to notify the back end
            }
        }

        // Checked whatever the request code; a result code other than OK or CANCELED raises
        // neither flag.
        if (resultCode == Activity.RESULT_OK)
            bPaymentResult = true;
        else if (resultCode == Activity.RESULT_CANCELED)
            bPaymentCancel = true;
    }

    public ExternalPaymentResponse getTransactionData()
    {
        mPaymentResponse.sAuthorizationCode = authorizationNumber;
        mPaymentResponse.sReferenceNumber = referenceNumber;
        mPaymentResponse.sTraceNumber = traceNumber;
        mPaymentResponse.sEMVApplicationName = cardAppName;
        mPaymentResponse.sEMVApplicationIdentifier = cardID;
        mPaymentResponse.sEMVTerminalVerifcationResults = TVR;
        mPaymentResponse.sEMVFirstApplicationCryptogram = appCryptogram;
        mPaymentResponse.sResponseCode = hostCode;
        mPaymentResponse.sResponseMessage = hostMsg;
        // Must follow the sResponseCode assignment, because getResponseCode reads the host code
        // from mPaymentResponse rather than from hostCode.
        mPaymentResponse.iTransactionResultCode = getResponseCode();
        return mPaymentResponse;
    }

    private int getResponseCode()
    {
        // With data back, only host code "00" approves; "05" or null declines even when the
        // activity returned RESULT_OK. Without data, RESULT_OK alone approves.
        if (bPaymentData == true) {
            if ("00".equals(mPaymentResponse.sResponseCode))
                return Constants.E_TRX_RESULTCODE__APPROVED;
            return Constants.E_TRX_RESULTCODE__DECLINED;
        }
        if (bPaymentResult == true)
            return Constants.E_TRX_RESULTCODE__APPROVED;
        return Constants.E_TRX_RESULTCODE__DECLINED;
    }
}
