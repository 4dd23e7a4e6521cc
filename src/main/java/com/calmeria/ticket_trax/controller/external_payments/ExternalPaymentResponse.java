/*
 * Holds the result of one external payment; a provider callback writes it field by field, and the
 * caller reads it after authorizeTransaction returns.
 */
package com.calmeria.ticket_trax.controller.external_payments;

import com.calmeria.ticket_trax.common.Constants;

public class ExternalPaymentResponse 
{
	public int iTransactionResultCode;
	public long lApprovedAmount;
	public String sAuthorizationCode;
	public String sAccountName;
	public String sAccountNumber;
	public String sEMVTransactionStatusInformation;
	public String sEMVTerminalVerifcationResults;
	public String sEMVApplicationIdentifier;
	public String sEMVApplicationName;
	public String sEMVFirstApplicationCryptogram;
	public String sEMVSecondApplicationCryptogram;
	public String sEMVCustomerVerificationResults;
	public String sReferenceNumber;
	public int iCardCapturedMethod;
	public short i16CardAccountType;
	public char cAVSResponseCode;
	public char cCVV2ResponseCode; 
	public byte bPaymentType;
	public boolean bSignatureRequired;
	public boolean bVerifiedByPin;
	public String sResponseCode;
	public String sResponseMessage;
	public String sHostDataOne;
	public String sHostDataTwo;
	public String sHostDataThree;
	public String sTraceNumber;
	public double dDCCExchangeRate;
	public String sDCCCurrencyCode;
	public long lDCCApprovedAmount;
	
	/**
	 * Every field starts at a neutral value: result not completed, capture method none, AVS and
	 * CVV2 codes as the character '0', numbers at zero, strings null and flags false. A provider
	 * that fills in nothing therefore reports not completed, and card types it does not map keep
	 * payment type and scheme at 0. The Clover listener creates a fresh instance for each
	 * transaction rather than reusing one.
	 */
	public ExternalPaymentResponse()
	{
		iTransactionResultCode = Constants.E_TRX_RESULTCODE__NOT_COMPLETED; 
		lApprovedAmount = 0L;
		sAuthorizationCode = null;
		sAccountName = null; 
		sAccountNumber = null; 
		sEMVTransactionStatusInformation = null; 
		sEMVTerminalVerifcationResults = null; 
		sEMVApplicationIdentifier = null; 
		sEMVApplicationName = null; 
		sEMVFirstApplicationCryptogram = null; 
		sEMVSecondApplicationCryptogram = null; 
		sEMVCustomerVerificationResults = null; 
		sReferenceNumber = null; 
		iCardCapturedMethod = Constants.PAYCARD_CAPTURE_METHOD__NONE;
		i16CardAccountType = 0; 
		cAVSResponseCode = '0';
		cCVV2ResponseCode = '0'; 
		bPaymentType = 0; 
		bSignatureRequired = false; 
		bVerifiedByPin = false; 
		sResponseCode = null; 
		sResponseMessage = null; 
		sHostDataOne = null;
		sHostDataTwo = null;
		sHostDataThree = null;
		sTraceNumber = null;
		dDCCExchangeRate = 0.0;
		sDCCCurrencyCode = null;
		lDCCApprovedAmount = 0;
	}
}
