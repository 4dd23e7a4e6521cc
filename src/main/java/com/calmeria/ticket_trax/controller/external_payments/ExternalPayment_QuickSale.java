/*
 * Runs a card sale or return by handing an intent to a separate payment app and reading its answer
 * back later. initialize must run first: it builds the intent and clears the result fields.
 * authorizeTransaction then fills the intent and starts the app through ExternalPaymentActivity,
 * returning at once without waiting. The activity result comes back through the static
 * setQuickSaleTransactionData, which stores it in static fields shared by every instance.
 * getTransactionData later copies those fields into the response and decides approval.
 */
package com.calmeria.ticket_trax.controller.external_payments;

import android.app.Activity;
import android.content.Intent;

import com.calmeria.ticket_trax.ExternalPaymentActivity;
import com.calmeria.ticket_trax.common.Constants;

public class ExternalPayment_QuickSale extends ExternalPaymentController
{
    /**
     * Action the started payment app must answer to; performSale and performReturn only add extras
     * to it.
     */
    private static final String ACTION_PERFORM_TRANSACTION = "com.chargeanywhere.base.action.PERFORM_TRANSACTION";
    /**
     * Request code passed to startActivityForResult; setQuickSaleTransactionData reads the
     * returned fields only when this same code comes back.
     */
    private static final int REQUEST_TRANSACTION = 202;

    /**
     * True once the payment app has been started and cleared by initialize; static, so it is
     * shared by every instance.
     */
    private static boolean bQuickSaleStatus;

    private Intent intent;
    private ExternalPaymentActivity mActivity;

    // QuickSale data

    // Card
    private static String cardNumber;
    private static String cardHolderName;

    // Response
    private static String processorResponseCode;
    private static String responseText;
    private static String avsResult;
    private static String cvvResult;
    private static String approvalCode;
    private static String transactionId;

    // Other
    private static String gatewayReferenceNumber;
    private static String processorReferenceNumber;
    private static String authorizedAmount;
    private static String tipAmount;
    private static String cashBackAmount;

    private static String responseCode;

    /**
     * Result derived from the returned responseCode; 0 means no data was parsed, and
     * getResponseCode then falls back on the activity result flag.
     */
    private static int iResultCode;

    public ExternalPayment_QuickSale()
    {
        super.setExternalPaymentApplication(Constants.PAYCARD_CAPTURE_WORKFLOW__CHARGE_ANYWHERE);
    }

    @Override
    public int initialize()
    {       
        mPaymentResponse = new ExternalPaymentResponse();
        // A fresh intent each time, so extras from the previous transaction do not carry over into
        // the next one.
        intent = new Intent(ACTION_PERFORM_TRANSACTION);
        bQuickSaleStatus = false;
        // The results are static: clear the last transaction's, so an answer without data reads as its own
        iResultCode = 0;
        bPaymentResult = bPaymentCancel = false;
        cardHolderName = approvalCode = processorReferenceNumber = responseCode = responseText = avsResult = cvvResult = null;
        
        return Constants.ST_OK;
    }

    public boolean getExternalPaymentAppStatus()
    {
        return bQuickSaleStatus;
    }

    /**
     * Reads the flag kept by ExternalPaymentActivity, not the bPaymentResult that
     * setQuickSaleTransactionData sets.
     */
    public boolean getExternalPaymentAppResult()
    {
        return ExternalPaymentActivity.bResult;
    }

    public boolean getExternalPaymentAppCancel()
    {
        return ExternalPaymentActivity.bCancel;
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
        
        switch (paymentRequest.iTransactionType)
        {
            case Constants.TRXTYPE_PURCHASE: // Sale
                // lGrandTotal is divided by 100.0, so 1250 is sent as 12.5; the terminal
                // transaction ID goes out as the invoice number.
                performSale(paymentRequest.sTerminalTransactionID, paymentRequest.lGrandTotal / 100.0);
                break;
            // Returns and voids both go out as a QuickSale return carrying only the amount, with
            // no reference to the original sale.
            case Constants.TRXTYPE_RETURN:
            case Constants.TRXTYPE_VOID:
                performReturn(paymentRequest.lGrandTotal / 100.0);
                break;
            // Unknown types start nothing, leave the status flag false and still report ST_OK.
            default:
                break;
        }
        
        return Constants.ST_OK;
    }

    /**
     * Static so the activity can pass on its result without holding this object; it writes the
     * shared static fields that the next getTransactionData reads.
     */
    public static void setQuickSaleTransactionData(int requestCode, int resultCode, Intent data)
    {
        // Check which request we're responding to 
        if (requestCode == REQUEST_TRANSACTION)
        {
            // Make sure data came back
            if (data != null)
            {
                // Get the data and store it
                cardNumber = data.getStringExtra("cardNumber");
                cardHolderName = data.getStringExtra("cardHolderName");
                processorResponseCode = data.getStringExtra("processorResponseCode");
                responseText = data.getStringExtra("responseText");
                avsResult = data.getStringExtra("avsResult");
                cvvResult = data.getStringExtra("cvvResult");
                approvalCode = data.getStringExtra("approvalCode");
                transactionId = data.getStringExtra("transactionId");
                gatewayReferenceNumber = data.getStringExtra("gatewayReferenceNumber");
                processorReferenceNumber = data.getStringExtra("processorReferenceNumber");
                authorizedAmount = data.getStringExtra("authorizedAmount");
                tipAmount = data.getStringExtra("tipAmount");
                cashBackAmount = data.getStringExtra("cashBackAmount");
                responseCode = data.getStringExtra("responseCode");
                
                // Only "000" means approved; any other code, null included, counts as declined, so
                // "005" gives DECLINED even when resultCode is RESULT_OK.
                if ("000".equals(responseCode))
                    iResultCode = Constants.E_TRX_RESULTCODE__APPROVED; // Success
                else
                    iResultCode = Constants.E_TRX_RESULTCODE__DECLINED; // Failure
            }
        }
        // Checked apart from requestCode and data; a result code other than OK or CANCELED raises
        // neither flag.
        if (resultCode == Activity.RESULT_OK)
            bPaymentResult = true;
        else if (resultCode == Activity.RESULT_CANCELED)
            bPaymentCancel = true;
    }

    public ExternalPaymentResponse getTransactionData()
    {
        // Only the first character of the AVS and CVV results is kept, and only when the app
        // returned them.
        if (avsResult != null)
            mPaymentResponse.cAVSResponseCode = avsResult.charAt(0);
        if (cvvResult != null)
            mPaymentResponse.cCVV2ResponseCode = cvvResult.charAt(0);
        mPaymentResponse.sAccountName = cardHolderName;
        mPaymentResponse.sAuthorizationCode = approvalCode;
        mPaymentResponse.sReferenceNumber = processorReferenceNumber;
        mPaymentResponse.sResponseCode = responseCode;
        mPaymentResponse.sResponseMessage = responseText;
        mPaymentResponse.iTransactionResultCode = getResponseCode();
        return mPaymentResponse;
    }

    private int getResponseCode()
    {
        // A parsed response code takes precedence; with no data back, RESULT_OK alone counts as
        // approved and anything else as declined.
        if (iResultCode != 0)            
            return iResultCode;
        if (bPaymentResult == true)
            return Constants.E_TRX_RESULTCODE__APPROVED;
        return Constants.E_TRX_RESULTCODE__DECLINED;
    }

    private void performSale(String transactionID, double sale)
    {
        intent.putExtra("transactionType", Constants.TRXTYPE_PURCHASE);
        intent.putExtra("invoiceNumber", transactionID);
        // The amount goes out as text from String.valueOf, so 12.5 is sent as "12.5", not "12.50".
        intent.putExtra("saleAmount", String.valueOf(sale));
        startQuickSaleApp();
    }

    private void performReturn(double sale)
    {
        intent.putExtra("transactionType", Constants.TRXTYPE_QUICKSALE_RETURN);
        intent.putExtra("saleAmount", String.valueOf(sale));
        startQuickSaleApp();
    }

    private void startQuickSaleApp()
    {
        // startActivityForResult returns at once, so the status flag marks the app as launched,
        // not the transaction as finished.
        mActivity.startActivityForResult(intent, REQUEST_TRANSACTION);
        bQuickSaleStatus = true;
    }
}
