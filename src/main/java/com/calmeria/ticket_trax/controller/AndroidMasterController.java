/*
 * Central access point for peripheral controllers on a plain Android device. initialize builds the
 * printer controller from the stored context, while the barcode, magnetic-reader and payment
 * getters return null and payment setup reports an unsupported workflow. getPrinterController
 * returns null until initialize has run, and each initialize call replaces the previous printer
 * controller.
 */
package com.calmeria.ticket_trax.controller;

import android.content.Context;

import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPaymentController;

public class AndroidMasterController implements MasterControllerInterface
{
//## private data members
	
 private Context mAppContext; 
 private AndroidPrinterController mPrinter;
 
 public AndroidMasterController(Context mContext)
 {
  mAppContext = mContext;
 }
 
 //****************************************************************************
 // getters
 public PrinterControllerInterface getPrinterController() { return mPrinter; }
 /**
  * These getters return null on this controller, so callers must check the result before use.
  */
 public BarcodeReaderControllerInterface getBarcodeScannerController() { return null; }

 public MagReaderControllerInterface getMagReaderController()           { return null;  }
 public ExternalPaymentController getPaymentController()  			    { return null;  }
 
 //****************************************************************************
 //implement-> MasterControllerInterface(derivative)  
 //****************************************************************************
 //initialize the peripheral controllers
 public int initialize()
 {
  // AndroidPrinterController.printerInitialize always returns ST_OK, so initialize does too. The
  // printer controller it builds still has no concrete printer behind it at that point.
  int ReturnCode = 0;
	 
  //printer initialize
  ReturnCode = initializePrinterController();

  // Any other printer code is returned unchanged.
  if(ReturnCode != Constants.ST_OK)
   return ReturnCode;
  
  return Constants.ST_OK;
 }

 //****************************************************************************
 //payment controller is not supported here
 public int initializePaymentController(int paymentType) { return Constants.ST_EXTPAYWFLOW__UNSUPPORTED_WORKFLOW; }
 //****************************************************************************

//******************* PRINTER SECTION *****************************************
 
 //****************************************************************************
 //initialize the Android printer
 private int initializePrinterController()
 {
  mPrinter = null;
  // A caller must still choose a concrete printer through createBBPosController or
  // createWoosimController before printing through this controller.
  mPrinter = new AndroidPrinterController(mAppContext);
  
  return mPrinter.printerInitialize();
 } 
 //****************************************************************************

 //******************* BARCODE SECTION *****************************************

 //****************************************************************************
 //initialize the Barcode reader
 private int initializeBarcodeController()
 {
    return Constants.ST_NOT_IMPLEMENTED;
 }
 //****************************************************************************
 
}
