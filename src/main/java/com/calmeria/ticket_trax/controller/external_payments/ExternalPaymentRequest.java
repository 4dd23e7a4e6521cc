/*
 * Plain data holder for one payment request, filled in by the caller. The Clover controller reads
 * the total, the transaction type and the terminal transaction ID, and for voids the host data
 * fields and codes saved from the original sale.
 */
package com.calmeria.ticket_trax.controller.external_payments;

public class ExternalPaymentRequest
{
	public long lGrandTotal;
	public int iTenderType;
	public int iTransactionType;
	public int iCaptureWorkflow;
	public int iRecordNumber;
	public String sMerchantID;
	public String sTerminalID;
	public String sMerchantTerminalID;
	public String sTerminalTransactionID;
	public String sAuthorizationCode;
	public String sReferenceNumber;
	public String sHostDataOne;
	public String sHostDataTwo;
	public String sHostDataThree;
	public String sCurrencyID;
	public byte bMonth;
	public byte bDay;
	public byte bHours;
	public byte bMinutes;
	public byte bSeconds;
	public int iYear;
	public String sTraceNumber;
}
