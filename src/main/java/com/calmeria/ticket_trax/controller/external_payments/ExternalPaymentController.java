/*
 * Base class for external payment providers that returns a default for every operation. A subclass
 * such as the Clover one overrides authorizeTransaction, initialize and externalPaymentAppStop,
 * and stores its result in mPaymentResponse for getPaymentResponse.
 */
package com.calmeria.ticket_trax.controller.external_payments;

import com.calmeria.ticket_trax.common.Constants;

public class ExternalPaymentController
{
	/**
	 * This field is static, so the selected application is shared by every instance.
	 */
	public static int ExternalPaymentApplication;

	protected ExternalPaymentResponse mPaymentResponse;
	protected static boolean bPaymentResult = false;
	protected static boolean bPaymentCancel = false;
	
	// Get Payment Response Data
	public ExternalPaymentResponse getPaymentResponse()
	{
		return mPaymentResponse;
	}
	
	public void setExternalPaymentApplication(int application)
	{
		ExternalPaymentApplication = application;
	}
	
	public int authorizeTransaction(ExternalPaymentRequest request)
	{
		// The base class handles no transaction type.
		return Constants.ST_NOT_IMPLEMENTED;
	}
	
	public void externalPaymentAppStop()
	{
		
	}
	
	public int initialize()
	{
		return Constants.ST_OK;
	}
}
