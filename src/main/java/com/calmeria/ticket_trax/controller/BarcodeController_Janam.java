/*
 * Collects barcode scans by broadcast and exposes them by polling. barcodeReaderInitialize
 * registers a receiver for the scanner's user message. Each broadcast pulls the latest decode
 * result from ScanManager and stores it unless it reads as a failure. Callers clear the stored
 * value with barcodeReaderEnableReader, poll barcodeReaderGetInput until it reports ST_OK, then
 * read the text with barcodeReaderGetData.
 */
package com.calmeria.ticket_trax.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calmeria.ticket_trax.MyNativeActivity;
import com.calmeria.ticket_trax.common.Constants;

import device.common.DecodeResult;
import device.sdk.ScanManager;

public class BarcodeController_Janam implements BarcodeReaderControllerInterface
{
//### datamembers
 private MyNativeActivity mNativeActivity;
 private ScanManager mScanner;
 /**
  * One result object is reused for every broadcast; only its string form is kept in sBarcodeData.
  */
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
  //api call to initialize
  mScanner.aDecodeSetResultType(0);
	  
  IntentFilter filter = new IntentFilter();
  filter.addAction("device.common.USERMSG");
  
  // Each call registers another receiver, so after two initialize calls every broadcast fetches
  // the result twice.
  BarcodeReaderBroadcastReceiver svcMessageReceiver = new BarcodeReaderBroadcastReceiver();
  mNativeActivity.registerReceiver(svcMessageReceiver, filter);

  return Constants.ST_OK;
 }

 //****************************************************************************
 //enable barcode-reader
 public int barcodeReaderEnableReader()
 {
  // Clearing the data makes barcodeReaderGetInput return ST_NO_DATA_AVAILABLE until a new scan is
  // broadcast.
  sBarcodeData = null;
  
  return Constants.ST_OK;	 
 }
 
 //****************************************************************************
 //disable barcode-reader
 public int barcodeReaderDisableReader()
 {
  // Nothing is stopped here, and broadcasts keep updating sBarcodeData after this call.
  return Constants.ST_OK;
 }
 
 //****************************************************************************
 //check whether barcode-data has been decoded
 public int barcodeReaderGetInput()
 {
  if(sBarcodeData == null)
   return Constants.ST_NO_DATA_AVAILABLE;
  
  return Constants.ST_OK;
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
    mScanner.aDecodeGetResult(mDecodeResult.recycle());
    // A failed read leaves the previous value in place, so if the reader was just enabled the
    // value stays null and polling keeps reporting no data.
    if(!mDecodeResult.toString().equals("READ_FAIL"))
    {
     sBarcodeData = mDecodeResult.toString();
    }
   }
  }
 }
}
