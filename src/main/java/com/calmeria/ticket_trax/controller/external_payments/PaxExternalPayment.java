package com.calmeria.ticket_trax.controller.external_payments;

import android.content.Context;

import com.calmeria.ticket_trax.common.Constants;
import com.pax.poslink.CommSetting;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

///
/// PaxExternalPayment - Sends transactions to PAX Payment devices
/// through the Authorize Transaction Method
///
public class PaxExternalPayment extends ExternalPaymentController {

	private Context mAppContext;
	
	// Constructor for component
	public PaxExternalPayment(Context AppContext)
	{
		mAppContext = AppContext;
	}
	
	/// The main function override in base class - e.g. Use Authorize Transaction method
	@Override
	public int authorizeTransaction(ExternalPaymentRequest paymentRequest)
	{
		// Build the request for the PAX device
		PaymentRequest record = new PaymentRequest();
		record.ECRRefNum = paymentRequest.sTerminalTransactionID;

		switch(paymentRequest.iTransactionType) {
			case Constants.TRXTYPE_VOID: // Void
				record.OrigRefNum = paymentRequest.sReferenceNumber;
			    record.OrigECRRefNum = paymentRequest.sHostDataOne;
				break;
			case Constants.TRXTYPE_PURCHASE: // Sale
				record.Amount = Long.toString(paymentRequest.lGrandTotal);
				//  - stored this at the external payment layer into the payment response
				mPaymentResponse.sHostDataOne = paymentRequest.sTerminalTransactionID;
				break;
			case Constants.TRXTYPE_RETURN: // Return
				record.Amount = Long.toString(paymentRequest.lGrandTotal);
			  
			    break;
			default:
				break;
		}

			// Try to translate into a PAX transaction type if we can
		try {
			record.TransType = getTransactionType(paymentRequest.iTransactionType);
		}
		catch(Exception e) {
			return Constants.ST_EXTPAYWFLOW__UNSUPPORTED_TRANSACTION_TYPE;
		}

		// Try to translate the tender Type into one that the PAX understands
		try {
			record.TenderType = getTenderType(paymentRequest.iTenderType);
		}
		catch(Exception e) {
			return Constants.ST_EXTPAYWFLOW__UNSUPPORTED_TENDER_TYPE;
		}

		// Stored for the end point to verify the kind of transaction made 
		mPaymentResponse.bPaymentType = (byte)(paymentRequest.iTenderType);
		
		// At this point a PAX record has been generated - send this to the PAX device for processing
		CommSetting commSetting = new CommSetting();
		commSetting.setType("AIDL");
		PosLink poslink = new PosLink(mAppContext);
		poslink.SetCommSetting(commSetting);
		poslink.PaymentRequest = record;
		
		// Represents the result of this processTrans Task
		ProcessTransResult processTransResult = poslink.ProcessTrans();

		// Depending on what the actual response was, build an Ext Response and get it back to the external
		// payment controller code
		// -------------------------------------------------------------------------------------------------------------
		if (processTransResult.Code == ProcessTransResult.ProcessTransResultCode.OK) {
			return processPaymentResponse(poslink.PaymentResponse);	
		}
		else if (processTransResult.Code == ProcessTransResult.ProcessTransResultCode.TimeOut) {
			return 2;
			}  
		else {
			return Constants.ST_ERROR;
			}  
	}   

	@Override
	public int initialize() {
		mPaymentResponse = new ExternalPaymentResponse();
		
		return Constants.ST_OK;
	}
	
	// Helper method to scan through the inner xml sections e.g. <EXTData> contents
	// -------------------------------------------------------------------------------------------------------------
	private String findXMl(String xml, String field) {
		String res = "<root>" + xml + "</root>";
		ByteArrayInputStream istr = new ByteArrayInputStream(res.getBytes());
		Document doc = null;
		DocumentBuilderFactory fab = DocumentBuilderFactory.newInstance();
		// Refuse DTDs so the device data cannot pull in external entities
		try {
			fab.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			fab.setExpandEntityReferences(false);
		}
		try {
		DocumentBuilder builder = fab.newDocumentBuilder();
		doc = builder.parse(istr);
		final Element elt = doc.getDocumentElement();
		final NodeList nodeList = elt.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);
			String name = child.getNodeName();
			if( name.equals(field)) {
				Node grandChild = child.getFirstChild();
				return grandChild.getNodeValue();
			}
		}
		} catch (Exception e) {
			
		}
		return "";
	}

	// Helper method to translate Datatrax tender into a PAX one (starts from 1 not 0)
	// -------------------------------------------------------------------------------------------------------------
	private int getTenderType(int payment_type) throws Exception {
		switch(payment_type) {
		   case Constants.TNDRTYPE_CREDIT:  
			   return 1;
		   case Constants.TNDRTYPE_DEBIT:   
			   return 2;  
		   default:
			   throw new Exception();
		}
	}
	
	// Helper method to translate the Datatrax transaction type into a PAX one
	// -------------------------------------------------------------------------------------------------------------
	private int getTransactionType(int transaction_type) throws Exception {
		
		switch(transaction_type) {
		
			case Constants.TRXTYPE_RETURN: // Return
				return 3;
		
			case Constants.TRXTYPE_VOID: // Void
				return 4;
		
			case Constants.TRXTYPE_PURCHASE: // Sale
				return 2;

			default:
				throw new Exception();
		}
	}
	
	private int processPaymentResponse(PaymentResponse response) {
				
		if(response.ResultCode.contains("100001")) {
			return Constants.ST_TIMEOUT;
		}
		
		String cardbin = null;
		if(response.ResultCode.contains("000000") ) { 
				mPaymentResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__APPROVED; 
				mPaymentResponse.lApprovedAmount = Long.valueOf(response.ApprovedAmount);
				mPaymentResponse.sAuthorizationCode = response.AuthCode;
				mPaymentResponse.sReferenceNumber = response.RefNum;
				
			  if (response.ExtData.length() > 0) {
				  String aid = findXMl(response.ExtData,"AID");
				  if(aid.length() > 0)
					 mPaymentResponse.sEMVApplicationIdentifier = aid;
				  
				  String appLabel = findXMl(response.ExtData,"APPLAB");
				  if(appLabel.length() > 0)
					  mPaymentResponse.sEMVApplicationName = appLabel;
				  
				  String pl = findXMl(response.ExtData,"PLEntryMode");
				  if (pl.contains("0")) {
					  mPaymentResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__MANUALY_KEYED;  
				  } else if (pl.contains("1")){
					  mPaymentResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__SWIPED;
				  } else if (pl.contains("2")){
					  mPaymentResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__EMV_CONTACTLESS__ICC;  
				  }	else if (pl.contains("4")){
					  mPaymentResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__EMV_CONTACT;  
				  } else if (pl.contains("5")){
					  mPaymentResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__EMV_FALLBACK__MAGSTRIPE;  
				  } else {
					  mPaymentResponse.iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__NONE; // an entry mode not mapped here
				  }
				  
				  String cvm = findXMl(response.ExtData,"CVM");
				  if(cvm.contains("1") || cvm.contains("2") || cvm.contains("4")) {
					  mPaymentResponse.bVerifiedByPin = true;
				  } else if (cvm.contains("3") || cvm.contains("5") ) {
					  mPaymentResponse.bSignatureRequired = true;
					  mPaymentResponse.bVerifiedByPin = true;
				  }   else if (cvm.contains("6")) {
					   mPaymentResponse.bSignatureRequired = true;
				  }
				  
				  String cardbinfull = findXMl(response.ExtData,"CARDBIN");
				  if(cardbinfull.length() > 0)
					 cardbin = cardbinfull;
				  
				  String tvr = findXMl(response.ExtData,"TVR");
				  if(tvr.length() > 0)
					  mPaymentResponse.sEMVTerminalVerifcationResults = tvr;
				  
				  String tc = findXMl(response.ExtData,"TC");
				  if(tc.length() > 0)
					  mPaymentResponse.sEMVFirstApplicationCryptogram = tc;
				  
				  String tsi = findXMl(response.ExtData,"TSI");
				  if(tsi.length() > 0)
					  mPaymentResponse.sEMVTransactionStatusInformation = tsi;

				  setDatatraxCardInfo(response.CardType);
			  } 	
		} else {
			mPaymentResponse.iTransactionResultCode = Constants.E_TRX_RESULTCODE__DECLINED;
		} 

		if(response.BogusAccountNum.length() == 4) {
			if(cardbin != null)
				mPaymentResponse.sAccountNumber = cardbin + "****" + response.BogusAccountNum;
			else 
				mPaymentResponse.sAccountNumber = "**********" + response.BogusAccountNum;
		} else if (response.BogusAccountNum.length() > 4) {
				mPaymentResponse.sAccountNumber = response.BogusAccountNum.substring(0, 6) + "****" + response.BogusAccountNum.substring(response.BogusAccountNum.length()-4);
		} 
		
		mPaymentResponse.sResponseCode = response.HostCode; 
		if(response.Message.length() >0)
			mPaymentResponse.sResponseMessage = response.Message;
		else mPaymentResponse.sResponseMessage = response.ResultTxt;
		
		 return Constants.ST_OK;		
	 }

	// Map the PAX card type onto the Datatrax account type; unknown types leave it unchanged
	private void setDatatraxCardInfo(String cardType) {
		
		if(cardType.equals("AMEX")) { mPaymentResponse.i16CardAccountType = Constants.CARD_SCHEME_AMEX; 
		} else if (cardType.equals("DINERCLUB")) { mPaymentResponse.i16CardAccountType = Constants.CARD_SCHEME_DINERS;
		} else if (cardType.equals("DISCOVER")) { mPaymentResponse.i16CardAccountType = Constants.CARD_SCHEME_DISCOVER;
		} else if (cardType.equals("MAESTRO")) { mPaymentResponse.i16CardAccountType = Constants.CARD_SCHEME_MAESTRO;
		} else if (cardType.equals("MASTERCARD")) { mPaymentResponse.i16CardAccountType = Constants.CARD_SCHEME_MASTERCARD;
		} else if (cardType.equals("VISA")) { mPaymentResponse.i16CardAccountType = Constants.CARD_SCHEME_VISA; } 
	}
}
