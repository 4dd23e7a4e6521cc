package com.calmeria.ticket_trax;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPaymentController;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPayment_QuickSale;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPayment_VeritasPay;
import com.calmeria.ticket_trax.controller.external_payments.PayworksExternalPayment;
import com.calmeria.ticket_trax.controller.external_payments.ValitorExternalPayment;
import com.calmeria.ticket_trax.controller.external_payments.myPosExternalPayment;

/**
 * Hosts the external payment apps: the controllers start them from this activity and their
 * results come back here, to be handed to the controller that started them.
 */
public class ExternalPaymentActivity extends Activity
{
    private static final String VALITOR_SCHEME = "datatrax.valitor.integration";
    private static final String VALITOR_HOST = "valitor.payment.result";

    private static volatile ExternalPaymentActivity mInstance;

    // The last result: RESULT_OK sets bResult, RESULT_CANCELED sets bCancel
    public static boolean bResult = false;
    public static boolean bCancel = false;

    /**
     * The running instance. Called from the native thread right after the activity was started,
     * so it waits up to five seconds for onCreate; on the main thread it never waits.
     */
    public static ExternalPaymentActivity getInstance()
    {
        for (int i = 0; mInstance == null && i < 100 && Looper.myLooper() != Looper.getMainLooper(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Started only to deliver Valitor's callback while the host instance runs: hand it on and close
        if (handleValitorResult(getIntent()) && mInstance != null) {
            finish();
            return;
        }
        bResult = false;
        bCancel = false;
        mInstance = this;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleValitorResult(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        bResult = resultCode == RESULT_OK;
        bCancel = resultCode == RESULT_CANCELED;

        switch (ExternalPaymentController.ExternalPaymentApplication)
        {
            case Constants.PAYCARD_CAPTURE_WORKFLOW__CHARGE_ANYWHERE:
                ExternalPayment_QuickSale.setQuickSaleTransactionData(requestCode, resultCode, data);
                break;
            case Constants.PAYCARD_CAPTURE_WORKFLOW__VERITAS_PAY_VPI:
                ExternalPayment_VeritasPay.setVeritasPayTransactionData(requestCode, resultCode, data);
                break;
            case Constants.PAYCARD_CAPTURE_WORKFLOW__PAYWORKS:
                PayworksExternalPayment.setAuthorizationResult(requestCode, resultCode, data);
                break;
            case Constants.PAYCARD_CAPTURE_WORKFLOW__MYPOS:
                myPosExternalPayment.setAuthorizationResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    // Valitor answers by opening datatrax.valitor.integration://valitor.payment.result?result=...,
    // with an optional result file named by its optResult parameter
    private boolean handleValitorResult(Intent intent)
    {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !VALITOR_SCHEME.equals(uri.getScheme()) || !VALITOR_HOST.equals(uri.getHost()))
            return false;
        String optResult = uri.getQueryParameter("optResult");
        ValitorExternalPayment.setAuthorizationResult(uri, optResult == null ? null : Uri.parse(optResult));
        return true;
    }

    public void stopActivity()
    {
        if (mInstance == this)
            mInstance = null;
        runOnUiThread(this::finish);
    }

    @Override
    protected void onDestroy()
    {
        if (mInstance == this)
            mInstance = null;
        super.onDestroy();
    }
}
