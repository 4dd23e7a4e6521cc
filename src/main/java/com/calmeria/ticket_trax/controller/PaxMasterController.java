/*
 * Builds the peripherals and payment integration for this device. initialize creates the barcode
 * controller and then the printer controller, returning the first non-OK code.
 * initializePaymentController is called separately and picks one of four external payment
 * integrations by workflow ID, running its initialize. The payment controller stays null until
 * that call, and the magnetic reader getter returns null.
 */
package com.calmeria.ticket_trax.controller;

import android.content.Context;

import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPaymentController;
import com.calmeria.ticket_trax.controller.external_payments.PaxExternalPayment;
import com.calmeria.ticket_trax.controller.external_payments.PayworksExternalPayment;
import com.calmeria.ticket_trax.controller.external_payments.ValitorExternalPayment;
import com.calmeria.ticket_trax.controller.external_payments.myPosExternalPayment;
import com.pax.poslink.POSLinkAndroid;

public class PaxMasterController implements MasterControllerInterface {
  
	private Context 			mAppContext;
	private POSLinkAndroid 		mPosLinkAndroid;
	
	private	PaxBarcodeController		mBarcodeReader;
	private PaxPrinterController 		mPrinter;
	private ExternalPaymentController 	mPayment;
	
	public PaxMasterController(Context appContext) {
		mAppContext = appContext;
	}
	
	public int initialize() {		
		int result;
		
		// If the barcode setup fails, the printer is never created and getPrinterController
		// returns null.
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

	public ExternalPaymentController getPaymentController() {
		return mPayment;
	}

	public	PrinterControllerInterface getPrinterController() { 
		return mPrinter;
	}	
	
	/**
	 * Each recognized ID replaces mPayment with a new instance and returns that instance's
	 * initialize result, even when it fails. An unknown ID returns the unsupported code and leaves
	 * any earlier mPayment in place.
	 */
	public int	initializePaymentController(int controllerID){
		switch(controllerID) {
    	case Constants.PAYCARD_CAPTURE_WORKFLOW__PAX_NORTH_AMERICA:
          	mPayment = new PaxExternalPayment(mAppContext);
    	    return mPayment.initialize();
  	    case Constants.PAYCARD_CAPTURE_WORKFLOW__PAYWORKS:
      		mPayment = new PayworksExternalPayment(mAppContext);
      		return mPayment.initialize();
  	    case Constants.PAYCARD_CAPTURE_WORKFLOW__VALITOR:
      		mPayment = new ValitorExternalPayment(mAppContext);
      		return mPayment.initialize();
  	    case Constants.PAYCARD_CAPTURE_WORKFLOW__MYPOS:
      		mPayment = new myPosExternalPayment(mAppContext);
      		return mPayment.initialize();
      	default:
      		return Constants.ST_EXTPAYWFLOW__UNSUPPORTED_WORKFLOW;
	    }
  }

	
	private	int initializeBarcodeController() {
		  
		// Only obtains the scanner handle; the scanner is not opened until
		// barcodeReaderEnableReader.
		mBarcodeReader = new PaxBarcodeController(mAppContext);
		return mBarcodeReader.barcodeReaderInitialize();
	}

    private	int initializePrinterController() {
        
        mPrinter = new PaxPrinterController(mAppContext);
        return mPrinter.printerInitialize();
    }
    

	@Override
	public MagReaderControllerInterface getMagReaderController() {
	    return null;
	}

}
