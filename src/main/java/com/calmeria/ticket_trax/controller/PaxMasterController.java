package com.calmeria.ticket_trax.controller;

import android.content.Context;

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
		
		result = initializeBarcodeController();
		if(result != 1) {	
		    return result;
	  }
    
		result = initializePrinterController();
		if(result != 1) {	
		  return result;
	}
	  return 1;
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
	
	public int	initializePaymentController(int controllerID){
		switch(controllerID) {
    	case 6:
          	mPayment = new PaxExternalPayment(mAppContext);
    	    return mPayment.initialize();
  	    case 7:
      		mPayment = new PayworksExternalPayment(mAppContext);
      		return mPayment.initialize();
  	    case 8:
      		mPayment = new ValitorExternalPayment(mAppContext);
      		return mPayment.initialize();
  	    case 9:
      		mPayment = new myPosExternalPayment(mAppContext);
      		return mPayment.initialize();
      	default:
      		return 30600;
	    }
  }

	
	private	int initializeBarcodeController() {
		  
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
