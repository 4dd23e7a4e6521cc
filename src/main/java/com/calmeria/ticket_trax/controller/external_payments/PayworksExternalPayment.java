package com.calmeria.ticket_trax.controller.external_payments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.calmeria.ticket_trax.ExternalPaymentActivity;

public class PayworksExternalPayment extends ExternalPaymentController {

	private ExternalPaymentActivity mActivity;
	private static ExternalPaymentResponse mActivityResponse;
	private Context mAppContext;
	private static Boolean bCancelled;
	private static volatile Boolean mComplete;

	public PayworksExternalPayment(Context AppContext) {
		super.setExternalPaymentApplication(7);
		mAppContext = AppContext;
	}

	@Override
	public int authorizeTransaction(ExternalPaymentRequest paymentRequest) {
		Intent paymentIntent;
		switch(paymentRequest.iTransactionType) {
			case 8: // Void
				paymentIntent = new Intent("com.calmeria.payworks_wrapper.AUTHORIZE_VOID");
				paymentIntent.putExtra("OriginalTransactionReferenceID",paymentRequest.sHostDataOne);
				break;
			case 1: // Sale
				paymentIntent = new Intent("com.calmeria.payworks_wrapper.AUTHORIZE_SALE");
				break;
			case 2: // Refund
				paymentIntent = new Intent("com.calmeria.payworks_wrapper.AUTHORIZE_REFUND");
				break;
			default:
				return 35;
		}
		String date = String.format("%d-%02d-%02d",paymentRequest.iYear,paymentRequest.bMonth,paymentRequest.bDay);
		paymentIntent.putExtra("AuthorizationID","YOUR_AUTHORIZATION_ID");
		paymentIntent.putExtra("TransactionID",paymentRequest.sTerminalTransactionID);
		paymentIntent.putExtra("TerminalID",paymentRequest.sTerminalID);
		paymentIntent.putExtra("TransactionDate",date);
		paymentIntent.putExtra("RecordNumber",paymentRequest.iRecordNumber);
		paymentIntent.putExtra("Amount",paymentRequest.lGrandTotal);
		paymentIntent.putExtra("CurrencyID", paymentRequest.sCurrencyID);
		paymentIntent.putExtra("MerchantID", paymentRequest.sMerchantID);
		paymentIntent.putExtra("MerchantSecret",paymentRequest.sMerchantTerminalID);

		
		mActivity = ExternalPaymentActivity.getInstance();

		try {
			mActivity.startActivityForResult(paymentIntent,0);
		} catch (ActivityNotFoundException e) {
			return 30603;
		}

		// Wait for setAuthorizationResult to report back
		while( !mComplete ) {
			try {
				Thread.sleep(1000);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}

		if( bCancelled ) {
			return 2;
		}

		mPaymentResponse.sAccountNumber = mActivityResponse.sAccountNumber;
		mPaymentResponse.sAuthorizationCode = mActivityResponse.sAuthorizationCode;
		mPaymentResponse.iCardCapturedMethod = mActivityResponse.iCardCapturedMethod;
		mPaymentResponse.sEMVApplicationIdentifier = mActivityResponse.sEMVApplicationIdentifier;
		mPaymentResponse.sEMVApplicationName = mActivityResponse.sEMVApplicationName;
		mPaymentResponse.sHostDataOne = mActivityResponse.sHostDataOne;
		mPaymentResponse.bSignatureRequired = mActivityResponse.bSignatureRequired;
		mPaymentResponse.iTransactionResultCode = mActivityResponse.iTransactionResultCode;
		mPaymentResponse.bVerifiedByPin = mActivityResponse.bVerifiedByPin;

	    return 1;
	}

	@Override
	public void externalPaymentAppStop() {
		ExternalPaymentActivity.getInstance().stopActivity();
	}

	@Override
	public int initialize() {
		mPaymentResponse = new ExternalPaymentResponse();
		bCancelled = false;
		mComplete = false;
	    return 1;
	}

    public static void setAuthorizationResult(int requestCode, int resultCode, Intent data) {
	    if( resultCode == Activity.RESULT_OK ) {
			mActivityResponse = new ExternalPaymentResponse();
			mActivityResponse.iTransactionResultCode = data.getIntExtra("TransactionResult",4);

			if( mActivityResponse.iTransactionResultCode == 1 ) {
				mActivityResponse.sAccountNumber = data.getStringExtra("AccountNumber");
				mActivityResponse.sAuthorizationCode = data.getStringExtra("AuthorizationCode");
				mActivityResponse.iCardCapturedMethod = data.getIntExtra("CardCapturedMethod",0);
				mActivityResponse.sEMVApplicationIdentifier = data.getStringExtra("EMVApplicationIdentifier");
				mActivityResponse.sEMVApplicationName = data.getStringExtra("EMVApplicationName");
				mActivityResponse.sHostDataOne = data.getStringExtra("OriginalTransactionReferenceID");
				mActivityResponse.bSignatureRequired = data.getBooleanExtra("SignatureRequired",false);
				mActivityResponse.bVerifiedByPin = data.getBooleanExtra("VerifiedByPIN",false);
			}
		}
	    else bCancelled = true;
	    mComplete = true;
	}
}
