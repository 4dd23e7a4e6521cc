/*
 * Builds this device's peripherals. initialize creates the broadcast barcode controller and then
 * the Android printer controller, stopping at the first non-OK code. There is no magnetic reader
 * or external payment here, so those getters return null and every payment type is reported
 * unsupported.
 */
package com.calmeria.ticket_trax.controller;

import android.content.Context;

import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPaymentController;

public class MunbynMasterController implements MasterControllerInterface {
  
	private static final String TAG = "MunbynMasterController";

	private Context 			mAppContext;
	
	private	MunbynBarcodeController		mBarcodeReader;
	private AndroidPrinterController 	mPrinter;
	
	public MunbynMasterController(Context appContext) {
		mAppContext = appContext;
	}
	
	public int initialize() {		
		int result;
		
		// If the barcode setup fails, no printer is created and getPrinterController returns null.
		result = initializeBarcodeController();
		if(result != Constants.ST_OK) {	
		    return result;
	  	}
		
		result = initializePrinterController();
		if(result != Constants.ST_OK) {	
		    return result;
	  	}
		
		
	  return Constants.ST_OK;
	}

	public BarcodeReaderControllerInterface getBarcodeScannerController() {
		return mBarcodeReader;
	}
	
	public	PrinterControllerInterface getPrinterController() { 
		return mPrinter;
	}	
	
	private	int initializeBarcodeController() {
		  
		mBarcodeReader = new MunbynBarcodeController(mAppContext);
		return mBarcodeReader.barcodeReaderInitialize();
	}

    private	int initializePrinterController() {
        
        mPrinter = new AndroidPrinterController(mAppContext);
        return mPrinter.printerInitialize();
    }
    

	@Override
	public MagReaderControllerInterface getMagReaderController() {
		return null;
	}

	@Override
	public int initializePaymentController(int paymentType) {
		// Returns the unsupported code for every paymentType.
		return Constants.ST_EXTPAYWFLOW__UNSUPPORTED_WORKFLOW;
	}

	@Override
	public ExternalPaymentController getPaymentController() {
		    return null;
	}

}
