/*
 * Wraps the POSLink scanner. barcodeReaderInitialize obtains the scanner with "REAR" and must run
 * first, because the other methods dereference it. Enable opens the scanner and starts a scan with
 * a fresh listener that records the read string and a finished flag. getInput derives status from
 * that listener, and disable drops it and closes the scanner.
 */
package com.calmeria.ticket_trax.controller;

import android.content.Context;

import com.calmeria.ticket_trax.common.Constants;
import com.pax.poslink.peripheries.POSLinkScanner;

public class PaxBarcodeController implements BarcodeReaderControllerInterface {
  
	private POSLinkScanner mPosLinkScanner;
	private BarcodeListner mBarcodeListener;
	private Context 	mAppContext;
	
	public PaxBarcodeController(Context appContext) {
		mAppContext = appContext;
	}
	
	@Override
	public int barcodeReaderDisableReader() {
		// The listener is cleared before closing, so getInput reports ST_DEVICE_NOT_READY
		// afterwards even if the close fails.
		mBarcodeListener = null;
    
		// Any result code other than "000000" counts as failure.
		if(!"000000".equals(mPosLinkScanner.close().getCode())) {
			return Constants.ST_BARCODE_READER_DISABLE_FAILED;
		}
		return Constants.ST_OK;
	}
	
	@Override
	public int barcodeReaderEnableReader() {
		if(!"000000".equals(mPosLinkScanner.open().getCode())) {
			return Constants.ST_BARCODE_READER_ENABLE_FAILED;
		}
		// A new listener per enable resets both the done flag and the data.
		mBarcodeListener = new BarcodeListner();
		mPosLinkScanner.start(mBarcodeListener);
		
		return Constants.ST_OK;
	}
	
	@Override
	public String barcodeReaderGetData() {
		if(barcodeReaderGetInput() == Constants.ST_OK) {
			return mBarcodeListener.getBarcodeData();
		} else {
			return null; 
		} 
	}
	
	@Override
	public int barcodeReaderGetInput() {
		// No listener gives not ready; unfinished gives no data; finished with a string gives OK;
		// finished with none gives cancel.
		if(mBarcodeListener != null) {
			if(mBarcodeListener.isDone()){
				if(mBarcodeListener.getBarcodeData() != null){
					return Constants.ST_OK;
				} else {
					return Constants.ST_CANCEL;
				}
			} else {
				return Constants.ST_NO_DATA_AVAILABLE;
			}
		} else {
			return Constants.ST_DEVICE_NOT_READY;
		}
	}
	
	@Override
	public int barcodeReaderInitialize() {
		mPosLinkScanner = POSLinkScanner.getPOSLinkScanner(mAppContext, "REAR");
		return Constants.ST_OK;
	}
		
	private class BarcodeListner implements POSLinkScanner.ScannerListener{
		private String 		mBarcodeData = null;
		private Boolean 	mDone = false;
		
		public String getBarcodeData() {
			return mBarcodeData;
		}
		
		public boolean isDone() {
			return mDone;
		}

		@Override
		public void onFinish() {
			// Marks the end of the scan attempt whether or not onRead supplied a barcode.
			mDone = true;			
		}

		@Override
		public void onRead(String barcode) {
			mBarcodeData = barcode;
		}
	}
	
}
