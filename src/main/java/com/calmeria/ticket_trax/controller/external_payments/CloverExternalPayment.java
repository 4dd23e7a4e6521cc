/*
 * Runs card sales, manual refunds and voids through the Clover payment connector and turns each
 * result into an ExternalPaymentResponse. The constructor binds a PaymentConnector to the device's
 * Clover account with a private listener. authorizeTransaction hands the request to the listener,
 * sends the matching Clover request, then blocks, polling once a second until a response callback
 * or a disconnect sets the listener's done flag. The listener's response object is then stored in
 * mPaymentResponse. initialize must run before each transaction, because it clears the done flag
 * and starts a fresh response; without it the wait ends at once and returns the previous result.
 */
package com.calmeria.ticket_trax.controller.external_payments;

import android.accounts.Account;
import android.content.Context;

import com.clover.connector.sdk.v3.CardEntryMethods;
import com.clover.connector.sdk.v3.PaymentConnector;
import com.clover.sdk.util.CloverAccount;
import com.clover.sdk.v3.connector.IPaymentConnectorListener;
import com.clover.sdk.v3.order.VoidReason;
import com.clover.sdk.v3.payments.CardTransaction;
import com.clover.sdk.v3.payments.CardType;
import com.clover.sdk.v3.payments.DataEntryLocation;
import com.clover.sdk.v3.payments.Payment;
import com.clover.sdk.v3.remotepay.AuthResponse;
import com.clover.sdk.v3.remotepay.CapturePreAuthResponse;
import com.clover.sdk.v3.remotepay.CloseoutResponse;
import com.clover.sdk.v3.remotepay.ConfirmPaymentRequest;
import com.clover.sdk.v3.remotepay.ManualRefundRequest;
import com.clover.sdk.v3.remotepay.ManualRefundResponse;
import com.clover.sdk.v3.remotepay.PreAuthResponse;
import com.clover.sdk.v3.remotepay.ReadCardDataResponse;
import com.clover.sdk.v3.remotepay.RefundPaymentResponse;
import com.clover.sdk.v3.remotepay.RetrievePaymentResponse;
import com.clover.sdk.v3.remotepay.RetrievePendingPaymentsResponse;
import com.clover.sdk.v3.remotepay.SaleRequest;
import com.clover.sdk.v3.remotepay.SaleResponse;
import com.clover.sdk.v3.remotepay.TipAdded;
import com.clover.sdk.v3.remotepay.TipAdjustAuthResponse;
import com.clover.sdk.v3.remotepay.VaultCardResponse;
import com.clover.sdk.v3.remotepay.VerifySignatureRequest;
import com.clover.sdk.v3.remotepay.VoidPaymentRefundResponse;
import com.clover.sdk.v3.remotepay.VoidPaymentRequest;
import com.clover.sdk.v3.remotepay.VoidPaymentResponse;
import com.calmeria.ticket_trax.ExternalPaymentActivity;
import com.calmeria.ticket_trax.common.Constants;

import java.util.Map;

public class CloverExternalPayment extends ExternalPaymentController {
	private Context mAppContext;
	private CloverListener mCloverListener;
	/**
	 * If no Clover account is found, the constructor returns before creating the listener and the
	 * connector, leaving both null.
	 */
	private Account mAccount;
	private PaymentConnector mPaymentConnector;

	// Constructor - Initializes Clover Payment Connector
	public CloverExternalPayment(Context context) {
		mAppContext = context;
		if (mAccount == null) {
			mAccount = CloverAccount.getAccount(mAppContext);
			if (mAccount == null) {
				return;
			}
		}
		mCloverListener = new CloverListener();

		mPaymentConnector = new PaymentConnector(mAppContext, mAccount, mCloverListener);
		mPaymentConnector.initializeConnection();
	}
	
	@Override
	// Authorization (Swipe, Sale, etc..) And Return Of Data On Completion
	public int authorizeTransaction(ExternalPaymentRequest request) {

		// Set before the request is sent, so the refund and void callbacks can copy totals and
		// codes from it.
		mCloverListener.setRequest(request);

		// The entry flags are OR-ed together to allow swiped, keyed, chip contact and contactless
		// cards for both sales and refunds.
		Integer allowedCardEntryModes = CardEntryMethods.CARD_ENTRY_METHOD_MAG_STRIPE
				| CardEntryMethods.CARD_ENTRY_METHOD_MANUAL | CardEntryMethods.CARD_ENTRY_METHOD_ICC_CONTACT
				| CardEntryMethods.CARD_ENTRY_METHOD_NFC_CONTACTLESS;

		switch (request.iTransactionType) {
		case Constants.TRXTYPE_PURCHASE: 
			//Perform A Sale Request
			SaleRequest sr = new SaleRequest();
			sr.setAllowOfflinePayment(false);
			sr.setAmount(request.lGrandTotal);
			sr.setApproveOfflinePaymentWithoutPrompt(false);
			// Confirmations and signatures are accepted automatically, and printing and receipt
			// selection are off on the Clover side, so no further prompt from this class is
			// needed.
			sr.setAutoAcceptPaymentConfirmations(true);
			sr.setAutoAcceptSignature(true);
			sr.setCardEntryMethods(allowedCardEntryModes);
			sr.setDisableCashback(true);
			sr.setDisableDuplicateChecking(true);
			sr.setDisablePrinting(true);
			sr.setDisableReceiptSelection(true);
			// The terminal transaction ID serves as both the external ID and the request ID.
			sr.setExternalId(request.sTerminalTransactionID);
			sr.setRequestId(request.sTerminalTransactionID);
			sr.setForceOfflinePayment(false);
			sr.setSignatureEntryLocation(DataEntryLocation.ON_PAPER);
			sr.setRequestId(request.sTerminalTransactionID);
			sr.setTaxAmount(null);
			sr.setTipAmount(null);
			sr.setTippableAmount(null);
			mPaymentConnector.sale(sr);
			break;

		case Constants.TRXTYPE_RETURN: 
			// Refund Request
			ManualRefundRequest mr = new ManualRefundRequest();
			// The refund carries no payment ID; it is a standalone refund of the grand total to a
			// newly presented card.
			mr.setAmount(request.lGrandTotal);
			mr.setCardEntryMethods(allowedCardEntryModes);
			mr.setExternalId(request.sTerminalTransactionID);
			mr.setDisablePrinting(true);
			mr.setDisableReceiptSelection(true);
			mPaymentConnector.manualRefund(mr);
			break;
		case Constants.TRXTYPE_VOID:
			//Void Payment
		    VoidPaymentRequest vp = new VoidPaymentRequest();
		    // The order ID comes from sHostDataTwo and the payment ID from sHostDataOne, the
		    // fields that onSaleResponse fills from the approved payment.
		    vp.setOrderId(request.sHostDataTwo);
		    vp.setPaymentId(request.sHostDataOne);
		    vp.setDisablePrinting(true);
			vp.setDisableReceiptSelection(true);
			vp.setVoidReason(VoidReason.NOT_APPROVED.toString());
		    mPaymentConnector.voidPayment(vp);
		    break;
		default:
			
			// An unsupported type returns before waiting and leaves mPaymentResponse untouched.
			return Constants.ST_NOT_IMPLEMENTED;

		}
		
		//Wait For Callback
		while (!mCloverListener.getDone()) 
		{
			// The loop has no timeout and waits for as long as no callback arrives. An interrupt
			// restores the thread's interrupt flag and stops the wait, so the stored response may
			// still read not completed.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		
		// Store Response Information Data
		mPaymentResponse = mCloverListener.getResponse();
		
		// ST_OK only means a response was stored; approval has to be read from its
		// iTransactionResultCode.
		return Constants.ST_OK;
	}

	@Override
	public void externalPaymentAppStop() 
	{
		// Stop External Payment Activity
		ExternalPaymentActivity.getInstance().stopActivity();
	}

	@Override
	public int initialize() {
		// Clear Out Payment Data Response Block
		mCloverListener.resetResponseData();
		return Constants.ST_OK;
	}

	/**
	 * Receives connector callbacks and builds the response for the one transaction in flight; each
	 * handled outcome ends by setting mDone.
	 */
	private class CloverListener implements IPaymentConnectorListener {

		/**
		 * resetResponseData replaces this object rather than clearing it, so a response already
		 * returned by getResponse is not changed by the next transaction.
		 */
		private ExternalPaymentResponse mResponse = new ExternalPaymentResponse();
		/**
		 * Volatile so the polling loop sees writes made in callbacks. Each handler sets it last,
		 * so response fields written before it are visible once the loop reads true.
		 */
		private volatile boolean mDone = false;
		private ExternalPaymentRequest mRequest = null;

		public boolean getDone() {
			return mDone;
		}

		public ExternalPaymentResponse getResponse() {
			return mResponse;
		}
		
		@Override
		public void onAuthResponse(AuthResponse authResponse) {
			// Callbacks for operations this class does not handle throw
			// UnsupportedOperationException instead of being ignored.
			throw new UnsupportedOperationException("onAuthResponse() not supported");
		}

		@Override
		public void onCapturePreAuthResponse(
				CapturePreAuthResponse capturePreAuthResponse) {
			throw new UnsupportedOperationException(
					"onCapturePreAuthResponse() not supported");
		}

		@Override
		public void onCloseoutResponse(CloseoutResponse closeoutResponse) {
			throw new UnsupportedOperationException(
					"onCloseoutResponse() not supported");
		}

		public void resetResponseData() {
			mDone = false;
			mResponse = new ExternalPaymentResponse();
		}
		
		@Override
		public void onConfirmPaymentRequest(ConfirmPaymentRequest confirmPaymentRequest) {
			throw new UnsupportedOperationException(
					"ConfirmPaymentRequest() not supported");
		}

		@Override
		public void onDeviceConnected() {		
		}

		@Override
		public void onDeviceDisconnected() {
			// A request in flight gets no answer now: wake the waiting caller with the reply unapproved
			mDone = true;
		}

		@Override
		public void onManualRefundResponse(ManualRefundResponse mrr) {
			
			// A null or unsuccessful refund only sets mDone, and the result code stays at not
			// completed.
			if((mrr != null) && mrr.getSuccess())
			{
				CardTransaction cardTransaction = mrr.getCredit().getCardTransaction();
				Map extras = cardTransaction.getExtra();

				mResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__APPROVED;
				// The approved amount is copied from the request, not read from the refund
				// response.
				mResponse.lApprovedAmount = mRequest.lGrandTotal;
				// The account number is masked as twelve asterisks followed by the card's last
				// four digits.
				mResponse.sAccountNumber = "************" + cardTransaction.getLast4();
				mResponse.sReferenceNumber = cardTransaction.getReferenceId();
				try {
					// A missing applicationIdentifier extra throws on toString and is caught,
					// leaving the identifier null.
					mResponse.sEMVApplicationIdentifier = extras.get("applicationIdentifier").toString();
				} catch (NullPointerException npe) {
					//.. Eat Exception
				}
				
				setDatatraxCardInfo(cardTransaction.getCardType());
			}
			mDone = true;
		}

		@Override
		public void onPreAuthResponse(PreAuthResponse preAuthResponse) {
			throw new UnsupportedOperationException(
					"onPreAuthResponse() not supported");
		}

		@Override
		public void onReadCardDataResponse(
				ReadCardDataResponse readCardDataResponse) {
			throw new UnsupportedOperationException(
					"onReadCardDataResponse() not supported");
		}

		@Override
		public void onRefundPaymentResponse(
				RefundPaymentResponse refundPaymentResponse) {
			throw new UnsupportedOperationException(
					"onRefundPaymentResponse() not supported");
		}

		@Override
		public void onRetrievePaymentResponse(
				RetrievePaymentResponse retrievePaymentResponse) {
			throw new UnsupportedOperationException(
					"onRetrievePaymentResponse() not supported");
		}

		@Override
		public void onRetrievePendingPaymentsResponse(
				RetrievePendingPaymentsResponse retrievePendingPaymentsResponse) {
			throw new UnsupportedOperationException(
					"onRetrievePendingPaymentsResponse() not supported");
		}

		@Override
		public void onSaleResponse(SaleResponse response) {
			
			if((response != null) && response.getSuccess())
			{
				// Approval is recorded before any field is read. Each lookup below has its own try
				// block, so with a null payment every later field throws and keeps its default
				// while the sale still reads approved.
				mResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__APPROVED;
				
				Map extras = null;
				Payment payment = null;
				CardTransaction cardTransaction = null;
				
				try { payment = response.getPayment(); } catch(Exception e){}
				try { cardTransaction = payment.getCardTransaction(); } catch(Exception e){}
				try { extras = cardTransaction.getExtra(); } catch (Exception e){}
				
				// The approved amount comes from the payment itself, whereas refunds and voids
				// copy the request total.
				try { mResponse.lApprovedAmount = payment.getAmount(); } catch(Exception e){	}				
				try { mResponse.sAccountName = cardTransaction.getCardholderName(); } catch(Exception e){}
				try { mResponse.sAccountNumber = "************" + cardTransaction.getLast4(); } catch(Exception e){}
				try { mResponse.sAuthorizationCode = cardTransaction.getAuthCode(); } catch(Exception e){}
				try { mResponse.sReferenceNumber = cardTransaction.getReferenceId(); } catch(Exception e){}
				
				// The payment and order IDs are kept in the host data fields so that a later void
				// can send them back.
				try { mResponse.sHostDataOne = payment.getId(); } catch(Exception e){}
				try { mResponse.sHostDataTwo = payment.getOrder().getId(); } catch(Exception e){} 

				// EMV Data Elements
				try { mResponse.sEMVApplicationName = extras.get("authorizingNetworkName").toString(); } catch(Exception e){}
				try { mResponse.sEMVApplicationIdentifier = extras.get("applicationIdentifier").toString(); } catch(Exception e){}
				try { setDatatraxCardInfo(cardTransaction.getCardType()); } catch(Exception e){}
				
				try 
				{
					// A CVM result not listed below leaves both flags false; a missing value
					// throws on toString and is caught.
					String strCVMResult = extras.get("cvmResult").toString();
					
					switch (strCVMResult)
					{
						case "SIGNATURE":
						case "SIGNATURE_ON_PAPER":
							mResponse.bSignatureRequired = true;
							break;
							
						case "PIN":
						case "ONLINE_PIN":
							mResponse.bVerifiedByPin = true;
							break;
							
						case "SIGNATURE_AND_PIN":
							mResponse.bSignatureRequired = true;
							mResponse.bVerifiedByPin = true;
							break;
					}
				}
				catch (Exception e){}
				
				// Card Captured Method
				try 
				{					
					// Entry types not listed here leave the capture method at its default of none.
					switch (cardTransaction.getEntryType())
					{
						case EMV_CONTACT:
							mResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__EMV_CONTACT;
							break;
							
						case EMV_CONTACTLESS:
							mResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__EMV_CONTACTLESS__ICC;
							break;
							
						case KEYED:
							mResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__MANUALY_KEYED;
							break;
							
						case MSD_CONTACTLESS:
							mResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__EMV_CONTACTLESS__MAGSTRIPE;
							break;
							
						case SWIPED:
							mResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__SWIPED;
							break;
					}
				}
				catch (Exception e){}
			}
			
			mDone = true;
		}

		@Override
		public void onTipAdded(TipAdded tipAdded) {
			throw new UnsupportedOperationException("onTipAdded() not supported");
		}

		@Override
		public void onTipAdjustAuthResponse(
				TipAdjustAuthResponse tipAdjustAuthResponse) {
			throw new UnsupportedOperationException(
					"onTipAdjustAuthResponse() not supported");
		}

		@Override
		public void onVaultCardResponse(VaultCardResponse vaultCardResponse) {
			throw new UnsupportedOperationException(
					"onVaultCardResponse() not supported");

		}

		@Override
		public void onVerifySignatureRequest(
				VerifySignatureRequest verifySignatureRequest) {
			throw new UnsupportedOperationException(
					"onVerifySignatureRequest() not supported");
		}

		@Override
		public void onVoidPaymentRefundResponse(
				VoidPaymentRefundResponse voidPaymentRefundResponse) {
			throw new UnsupportedOperationException(
					"onVoidPaymentRefundResponse() not supported");
		}

		@Override
		public void onVoidPaymentResponse(VoidPaymentResponse vpr) {
			
			if((vpr != null) && vpr.getSuccess())
			{
				mResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__APPROVED;
				// Nothing is read from the void response; the amount, authorization code and
				// reference number come from the request.
				mResponse.lApprovedAmount = mRequest.lGrandTotal;
				mResponse.sAuthorizationCode = mRequest.sAuthorizationCode;
				mResponse.sReferenceNumber = mRequest.sReferenceNumber;
			}
			
			mDone = true;
		}
		
		public void setRequest(ExternalPaymentRequest request)
		{
			mRequest = request;
		}
		
		/**
		 * Amex, Carte Blanche, China UnionPay, Diners, Discover, Mastercard and Visa map to
		 * credit, and Interac, Laser and Maestro map to debit. Any other type keeps payment type 0
		 * and scheme 0 from the response constructor.
		 */
		private void setDatatraxCardInfo(CardType type)
		{
			if (type.equals(CardType.AMEX))
			{
				mResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
				mResponse.i16CardAccountType = Constants.CARD_SCHEME_AMEX;
			}
			else if (type.equals(CardType.CARTE_BLANCHE))
			{
				mResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
				mResponse.i16CardAccountType = Constants.CARD_SCHEME_CARTE_BLANCHE;
			}
			else if (type.equals(CardType.CHINA_UNION_PAY))
			{
				mResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
				mResponse.i16CardAccountType = Constants.CARD_SCHEME_CHINA_UNION_PAY;
			}
			else if (type.equals(CardType.DINERS_CLUB))
			{
				mResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
				mResponse.i16CardAccountType = Constants.CARD_SCHEME_DINERS;
			}
			else if (type.equals(CardType.DISCOVER))
			{
				mResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
				mResponse.i16CardAccountType = Constants.CARD_SCHEME_DISCOVER;
			}
			else if (type.equals(CardType.INTERAC))
			{
				mResponse.bPaymentType = Constants.TNDRTYPE_DEBIT;
				mResponse.i16CardAccountType = Constants.CARD_SCHEME_INTERAC;
			}
			else if (type.equals(CardType.LASER))
			{
				mResponse.bPaymentType = Constants.TNDRTYPE_DEBIT;
				mResponse.i16CardAccountType = Constants.CARD_SCHEME_LASER;
			}
			else if (type.equals(CardType.MAESTRO))
			{
				mResponse.bPaymentType = Constants.TNDRTYPE_DEBIT;
				mResponse.i16CardAccountType = Constants.CARD_SCHEME_MAESTRO;
			}
			else if (type.equals(CardType.MC))
			{
				mResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
				mResponse.i16CardAccountType = Constants.CARD_SCHEME_MASTERCARD;
			}
			else if (type.equals(CardType.VISA))
			{
				mResponse.bPaymentType = Constants.TNDRTYPE_CREDIT;
				mResponse.i16CardAccountType = Constants.CARD_SCHEME_VISA;
			}
			else
			{
				//Taken Care Of On Initialize
			}
		}
	}
}
