/*
 * Runs a card reader reached through DeviceConnectionController, with swipe results buffered by
 * MyHandler. Enable opens the device at the given address and writes the double-track mode
 * command, and disable writes the exit command and closes the device. Input status and card data
 * are read from the handler's flags and its two track buffers.
 */
package com.calmeria.ticket_trax.controller;

import com.calmeria.ticket_trax.common.Card;
import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.common.MyHandler;
import com.woosim.printer.WoosimCmd;

public class MagReaderController_Woosim implements MagReaderControllerInterface {
  
	private DeviceConnectionController mDeviceConnectionController	= null;
	
	private Card		mCardData;
	private MyHandler myHandler																		= null;

	// Constructor
	public MagReaderController_Woosim (DeviceConnectionController deviceConnectionController, MyHandler handler) {
		mDeviceConnectionController = deviceConnectionController;
		myHandler = handler;
	}
	
	public int magReaderCloseBluetoothConnection() {
		return mDeviceConnectionController.closeBluetoothConnection();
	}
	
	public	void magReaderDisableReader()
	{
		mDeviceConnectionController.writeCommand(WoosimCmd.MSR_exit());
		mDeviceConnectionController.closeDevice();
	}
	
	public	int	magReaderEnableReader(String connectionAddress) {	
			// Only ST_NOT_FOUND maps to reader-not-present; any other openDevice result goes on to
			// write the mode command.
			if (mDeviceConnectionController.openDevice(connectionAddress) == Constants.ST_NOT_FOUND)
				return Constants.ST_MAGREAD_READER_NOT_PRESENT;
		
		mDeviceConnectionController.writeCommand(WoosimCmd.MSR_doubleTrackMode());	
		return Constants.ST_OK;
	}
	
	/**
	 * Builds a new Card on each call: handler index 0 is track one and index 1 is track two, and a
	 * null entry leaves that track unset.
	 */
	public Card magReaderGetCardData() {
		mCardData = new Card();
		byte[][] 	data		= myHandler.handlerGetMSRData();
		
		if (data[0] != null) {
			mCardData.mTrackOne 	= new String(data[0]);
			mCardData.mTrackOneLength 	= data[0].length;
			// Trims at the first NUL: an 80-byte buffer with NUL at index 37 becomes a
			// 37-character track of length 37. A NUL at index 0 or no NUL keeps the full buffer.
			int strLen = mCardData.mTrackOne.indexOf(0);
			if ((strLen > 0) && (strLen < mCardData.mTrackOneLength)) {
				mCardData.mTrackOne = new String(data[0], 0, strLen);
				mCardData.mTrackOneLength 	= strLen;
			}
		}
		if (data[1] != null) {
			mCardData.mTrackTwo 	= new String(data[1]);
			mCardData.mTrackTwoLength 	= data[1].length;
			int strLen = mCardData.mTrackTwo.indexOf(0);
			if ((strLen > 0) && (strLen < mCardData.mTrackTwoLength)) {
				mCardData.mTrackTwo = new String(data[1], 0, strLen);
				mCardData.mTrackTwoLength 	= strLen;
			}
		}
		
		mCardData.cardDataFormat = Constants.CARD_DATA_FORMAT__CLEARTEXT;
		return mCardData;
 	 	
	}
	
	
	public	int	magReaderGetInput() {
		// A swipe error takes precedence over available data.
		if (myHandler.handlerGetMSRError() == true) {
			return Constants.ST_MAGREAD_SWIPE_ERROR;
		} else if (myHandler.handlerIsDataAvailable() == true) {
			return Constants.ST_OK;
		} else {
			return Constants.ST_NO_DATA_AVAILABLE;
		}
	}
	
}
