package com.calmeria.ticket_trax.controller;

import android.content.Context;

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
		mBarcodeListener = null;
    
		if(!"000000".equals(mPosLinkScanner.close().getCode())) {
			return 11603;
		}
		return 1;
	}
	
	@Override
	public int barcodeReaderEnableReader() {
		if(!"000000".equals(mPosLinkScanner.open().getCode())) {
			return 11602;
		}
		mBarcodeListener = new BarcodeListner();
		mPosLinkScanner.start(mBarcodeListener);
		
		return 1;
	}
	
	@Override
	public String barcodeReaderGetData() {
		if(barcodeReaderGetInput() == 1) {
			return mBarcodeListener.getBarcodeData();
		} else {
			return null; 
		} 
	}
	
	@Override
	public int barcodeReaderGetInput() {
		if(mBarcodeListener != null) {
			if(mBarcodeListener.isDone()){
				if(mBarcodeListener.getBarcodeData() != null){
					return 1;
				} else {
					return 2;
				}
			} else {
				return 43;
			}
		} else {
			return 42;
		}
	}
	
	@Override
	public int barcodeReaderInitialize() {
		mPosLinkScanner = POSLinkScanner.getPOSLinkScanner(mAppContext, "REAR");
		return 1;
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
			mDone = true;			
		}

		@Override
		public void onRead(String barcode) {
			mBarcodeData = barcode;
		}
	}
	
}
