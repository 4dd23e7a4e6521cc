/*
 * Runs a sale, refund or void through a separate app reached by intent actions, and blocks the
 * calling thread until the answer comes back. initialize must run first to set the cancel and
 * completion flags to false. authorizeTransaction then starts the app through
 * ExternalPaymentActivity and polls once a second. The activity result reaches the static
 * setAuthorizationResult, which stores it in shared static fields and raises mComplete; the
 * waiting call then copies those fields into mPaymentResponse. The thread calling
 * authorizeTransaction must not be the one that delivers setAuthorizationResult, or the wait never
 * ends.
 */
package com.calmeria.ticket_trax.controller.external_payments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.calmeria.ticket_trax.ExternalPaymentActivity;
import com.calmeria.ticket_trax.common.Constants;

public class PayworksExternalPayment extends ExternalPaymentController {

	private ExternalPaymentActivity mActivity;
	/**
	 * Filled by setAuthorizationResult and read by the waiting authorizeTransaction; static, so it
	 * is shared by all instances.
	 */
	private static ExternalPaymentResponse mActivityResponse;
	private Context mAppContext;
	private static Boolean bCancelled;
	/**
	 * volatile so the waiting thread sees the write; it is set last in setAuthorizationResult,
	 * after every other field, so the waiter reads complete data.
	 */
	private static volatile Boolean mComplete;

	public PayworksExternalPayment(Context AppContext) {
		super.setExternalPaymentApplication(Constants.PAYCARD_CAPTURE_WORKFLOW__PAYWORKS);
		mAppContext = AppContext;
	}

	@Override
	public int authorizeTransaction(ExternalPaymentRequest paymentRequest) {
		Intent paymentIntent;
		switch(paymentRequest.iTransactionType) {
			case Constants.TRXTYPE_VOID: // Void
				paymentIntent = new Intent("com.calmeria.payworks_wrapper.AUTHORIZE_VOID");
				// A void names the transaction to undo by sHostDataOne; an approved answer returns
				// its reference in the same response field.
				paymentIntent.putExtra("OriginalTransactionReferenceID",paymentRequest.sHostDataOne);
				break;
			case Constants.TRXTYPE_PURCHASE: // Sale
				paymentIntent = new Intent("com.calmeria.payworks_wrapper.AUTHORIZE_SALE");
				break;
			case Constants.TRXTYPE_RETURN: // Refund
				paymentIntent = new Intent("com.calmeria.payworks_wrapper.AUTHORIZE_REFUND");
				break;
			default:
				// Unsupported types return before anything is launched, so the wait below is never
				// entered.
				return Constants.ST_NOT_IMPLEMENTED;
		}
		// Month and day are zero padded, so month 3 and day 7 end the string with -03-07.
		String date = String.format("%d-%02d-%02d",paymentRequest.iYear,paymentRequest.bMonth,paymentRequest.bDay);
		paymentIntent.putExtra("AuthorizationID","YOUR_AUTHORIZATION_ID");
		paymentIntent.putExtra("TransactionID",paymentRequest.sTerminalTransactionID);
		paymentIntent.putExtra("TerminalID",paymentRequest.sTerminalID);
		paymentIntent.putExtra("TransactionDate",date);
		paymentIntent.putExtra("RecordNumber",paymentRequest.iRecordNumber);
		// lGrandTotal is passed as the raw long, not divided by 100.
		paymentIntent.putExtra("Amount",paymentRequest.lGrandTotal);
		paymentIntent.putExtra("CurrencyID", paymentRequest.sCurrencyID);
		paymentIntent.putExtra("MerchantID", paymentRequest.sMerchantID);
		paymentIntent.putExtra("MerchantSecret",paymentRequest.sMerchantTerminalID);

		
		mActivity = ExternalPaymentActivity.getInstance();

		try {
			// Request code 0; setAuthorizationResult does not check it.
			mActivity.startActivityForResult(paymentIntent,0);
		} catch (ActivityNotFoundException e) {
			// ActivityNotFoundException means no installed app handles the action, so nothing is
			// waited for.
			return Constants.ST_EXTPAYWFLOW__PAYMENT_MODULE_NOT_INSTALLED;
		}

		// Wait for setAuthorizationResult to report back
		while( !mComplete ) {
			// The flag must hold false from initialize, not null, before this loop runs; an
			// interrupt is only logged and polling goes on.
			try {
				Thread.sleep(1000);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}

		// bCancelled is raised by any result code other than RESULT_OK, not only by a user cancel.
		if( bCancelled ) {
			return Constants.ST_CANCEL;
		}

		// On a declined or unfinished answer only the result code was filled, so the other fields
		// copy across as null or their defaults.
		mPaymentResponse.sAccountNumber = mActivityResponse.sAccountNumber;
		mPaymentResponse.sAuthorizationCode = mActivityResponse.sAuthorizationCode;
		mPaymentResponse.iCardCapturedMethod = mActivityResponse.iCardCapturedMethod;
		mPaymentResponse.sEMVApplicationIdentifier = mActivityResponse.sEMVApplicationIdentifier;
		mPaymentResponse.sEMVApplicationName = mActivityResponse.sEMVApplicationName;
		mPaymentResponse.sHostDataOne = mActivityResponse.sHostDataOne;
		mPaymentResponse.bSignatureRequired = mActivityResponse.bSignatureRequired;
		mPaymentResponse.iTransactionResultCode = mActivityResponse.iTransactionResultCode;
		mPaymentResponse.bVerifiedByPin = mActivityResponse.bVerifiedByPin;

	    return Constants.ST_OK;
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
	    return Constants.ST_OK;
	}

    public static void setAuthorizationResult(int requestCode, int resultCode, Intent data) {
	    if( resultCode == Activity.RESULT_OK ) {
			mActivityResponse = new ExternalPaymentResponse();
			// A missing TransactionResult extra reads as NOT_COMPLETED, and then no card fields
			// are read.
			mActivityResponse.iTransactionResultCode = data.getIntExtra("TransactionResult",Constants.E_TRX_RESULTCODE__NOT_COMPLETED);

			if( mActivityResponse.iTransactionResultCode == Constants.E_TRX_RESULTCODE__APPROVED ) {
				mActivityResponse.sAccountNumber = data.getStringExtra("AccountNumber");
				mActivityResponse.sAuthorizationCode = data.getStringExtra("AuthorizationCode");
				mActivityResponse.iCardCapturedMethod = data.getIntExtra("CardCapturedMethod",Constants.PAYCARD_CAPTURE_METHOD__NONE);
				mActivityResponse.sEMVApplicationIdentifier = data.getStringExtra("EMVApplicationIdentifier");
				mActivityResponse.sEMVApplicationName = data.getStringExtra("EMVApplicationName");
				mActivityResponse.sHostDataOne = data.getStringExtra("OriginalTransactionReferenceID");
				mActivityResponse.bSignatureRequired = data.getBooleanExtra("SignatureRequired",false);
				mActivityResponse.bVerifiedByPin = data.getBooleanExtra("VerifiedByPIN",false);
			}
		}
	    else bCancelled = true;
	    // Raised on every path and last, so the waiting loop ends whatever the outcome.
	    mComplete = true;
	}
}
