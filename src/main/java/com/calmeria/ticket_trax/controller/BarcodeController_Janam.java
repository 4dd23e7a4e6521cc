package com.calmeria.ticket_trax.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calmeria.ticket_trax.MyNativeActivity;

import device.common.DecodeResult;
import device.sdk.ScanManager;

/**
 * Barcodes arrive by broadcast. barcodeReaderGetInput polls whether one has been decoded since the
 * last enable.
 */
public class BarcodeController_Janam implements BarcodeReaderControllerInterface
{
//### datamembers
 private MyNativeActivity mNativeActivity;
 private ScanManager mScanner;
 private DecodeResult mDecodeResult;
 private String sBarcodeData;

 public BarcodeController_Janam(MyNativeActivity mainActivity)
 {
	mNativeActivity = mainActivity;
	mScanner = new ScanManager();
	mDecodeResult = new DecodeResult();
 }

 //****************************************************************************
 //implement -> BarcodeControllerInterface(derivative)
 
 //****************************************************************************
 //initialize barcode-reader
 public int barcodeReaderInitialize()
 {
  int ReturnCode = 1;
	 
  //api call to initialize
  mScanner.aDecodeSetResultType(0);
	  
  IntentFilter filter = new IntentFilter();
  filter.addAction("device.common.USERMSG");
  
  BarcodeReaderBroadcastReceiver svcMessageReceiver = new BarcodeReaderBroadcastReceiver();
  // Each initialize call registers another receiver, so calling it twice handles every broadcast
  // twice.
  mNativeActivity.registerReceiver(svcMessageReceiver, filter);

  return ReturnCode;
 }

 //****************************************************************************
 //enable barcode-reader
 public int barcodeReaderEnableReader()
 {
  // Clearing the data makes barcodeReaderGetInput return 43 until a new scan is broadcast.
  sBarcodeData = null;
  
  return 1;	 
 }
 
 //****************************************************************************
 //disable barcode-reader
 public int barcodeReaderDisableReader()
 {
  return 1;
 }
 
 //****************************************************************************
 //check whether barcode-data has been decoded
 public int barcodeReaderGetInput()
 {
  // Returns 43 while nothing has been decoded and 1 once a barcode has arrived.
  if(sBarcodeData == null)
   return 43;
  
  return 1;
 }
 
 //****************************************************************************
 //get last barcode-data decoded
 public String barcodeReaderGetData()
 {
  return sBarcodeData;
 }
 
 //****************************************************************************
 //BroadcastReceiver
 private class BarcodeReaderBroadcastReceiver extends BroadcastReceiver 
 {
  public BarcodeReaderBroadcastReceiver()
  {
  }
   
  @Override
  public void onReceive(Context context, Intent intent) 
  {
   if (mScanner != null) 
   {
    // mDecodeResult is one object reused for every broadcast.
    mScanner.aDecodeGetResult(mDecodeResult.recycle());
    // A failed read leaves the previous barcode in place. Each successful read overwrites it, and
    // nothing is queued.
    if(!mDecodeResult.toString().equals("READ_FAIL"))
    {
     sBarcodeData = mDecodeResult.toString();
    }
   }
  }
 }
}
