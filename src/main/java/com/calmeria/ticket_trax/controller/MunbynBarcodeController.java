/*
 * Reads barcodes from a scanner that reports results by broadcast. The constructor creates
 * ScanDevice with output mode 0, barcodeReaderInitialize registers the receiver for
 * scan.rcv.message, and enable opens the scanner after clearing the last result. The receiver
 * stores each decoded string, which barcodeReaderGetInput polls and barcodeReaderGetData returns.
 */
package com.calmeria.ticket_trax.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;

import com.calmeria.ticket_trax.MyNativeActivity;
import com.calmeria.ticket_trax.common.Constants;

public class MunbynBarcodeController implements BarcodeReaderControllerInterface  {
	private	final static String SCAN_ACTION = "scan.rcv.message";  //default action
	private static final String TAG = "MunbynBarcodeController";

	private MyNativeActivity 		mNativeActivity;
	private	ScanDevice 				mScanDevice;
    private String 					sBarcodeData;
    
    
	// Constructor
	public MunbynBarcodeController(Context context) {
		// The context must be a MyNativeActivity, or the cast throws ClassCastException.
		mNativeActivity = (MyNativeActivity) context;
		mScanDevice = new ScanDevice();
		mScanDevice.setOutScanMode(0);
	}
	
	public int barcodeReaderInitialize() {
		IntentFilter iFilter = new IntentFilter();	
        iFilter.addAction(SCAN_ACTION);
         mNativeActivity.registerReceiver(mScanReceiver, iFilter);

		return Constants.ST_OK;
	}
		
	
	public int barcodeReaderEnableReader() {
		// Clearing first keeps a scan from an earlier session from being reported again.
		sBarcodeData = null;
	    mScanDevice.openScan();
		return Constants.ST_OK;
	}
	
	
	public int barcodeReaderDisableReader() {
	    // The last barcode is kept until the next enable.
	    mScanDevice.closeScan();
		return Constants.ST_OK;
	}

	public String barcodeReaderGetData() {
	   return sBarcodeData;
    }
		
	
	public int barcodeReaderGetInput() {
		
		if (sBarcodeData != null) {
			return Constants.ST_OK;
		} else {
			return Constants.ST_NO_DATA_AVAILABLE;
		}
	}
	private BroadcastReceiver mScanReceiver = new  BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload key is "barocode", as spelled here; "length" gives how many bytes of it
            // are valid.
            byte[] 	barcode 		= intent.getByteArrayExtra("barocode");
            int 	barcodeLength 	= intent.getIntExtra("length", 0);
            
            // Broadcasts with no payload or a length outside 0 to the array size are dropped; for
            // example, length 12 with a 10-byte array is ignored. Length 0 stores an empty string,
            // which still counts as data.
            if ((barcode == null) || (barcodeLength < 0) || (barcodeLength > barcode.length)) {
                return;
            }
            
            sBarcodeData = new String(barcode, 0, barcodeLength);
        }
    };
}
