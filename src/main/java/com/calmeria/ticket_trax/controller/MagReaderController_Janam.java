package com.calmeria.ticket_trax.controller;

import com.calmeria.ticket_trax.common.Card;
import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.common.Utils;

import device.common.MsrResult;
import device.common.MsrResultCallback;
import device.sdk.MsrManager;

/**
 * This class controls the Janam mag-stripe reader.
 */
public class MagReaderController_Janam implements MagReaderControllerInterface
{
	/**
	 * Initialize this class' local variables.
	 * 
	 * @param None
	 * @return None
	 */
	public MagReaderController_Janam()
	{
		// Field initializers run before this body, so the manager and callback already exist when
		// the device is opened.
		if(mMsrManager != null) mMsrManager.DeviceMsrOpen(mCallback);
		
		TrackOne = new String();
		TrackTwo = new String();
	}
	
	MsrResultCallback mCallback = new MsrResultCallback() 
	{
        public void onResult(int type, int value)
        {
            // The low byte is the status, with 0 meaning success. A clear bit 8 or 9 marks track 1
            // or 2 as read; e.g. 0x0200 yields track 1 only.
            int track1Flag = (value >> 8) & 0x01;
            int track2Flag = (value >> 8) & 0x02;
            int status = value & 0xFF;
            
            if(status == 0)
            {
                  if((track1Flag == 0)||(track2Flag == 0)) 
                  {
                        mDetectResult = mMsrManager.DeviceMsrGetData(7);
                        
                        mCardData = new Card();
                        if(track1Flag == 0)
                        {
                        	TrackOne = mDetectResult.getMsrTrack1();
                        	mCardData.mTrackOne = TrackOne;
                        	mCardData.mTrackOneLength = TrackOne.length();
                        }
                        if(track2Flag == 0)
                        {
                        	TrackTwo = mDetectResult.getMsrTrack2();
                        	mCardData.mTrackTwo = TrackTwo;
                        	mCardData.mTrackTwoLength = TrackTwo.length();
                        }
                        
                        mCardData.cardDataFormat = Constants.CARD_DATA_FORMAT__CLEARTEXT;
                  }
            } 
            else if(status == 0x14)
            {
                  mMsrManager.DeviceMsrStartRead();
            }
            else checkError(status);
         }
	};
	
	private String TrackOne;
	private String TrackTwo;

	private int        resultCode;
	private Card   mCardData;
	private MsrResult  mDetectResult = new MsrResult();
	
	private MsrManager mMsrManager  = new MsrManager();
	
	private static final String TAG = "MagReaderController_Janam";

	/**
	 * This method disables the magstripe reader.
	 * 
	 * @param None
	 * @return None
	 */
	@Override
	public void magReaderDisableReader() 
	{
		mMsrManager.DeviceMsrStopRead();
	}

	/**
	 * This method enables the magstripe reader.
	 * 
	 * @param address (unused)
	 * @return the error code
	 */
	@Override
	public int magReaderEnableReader(String address) 
	{
		// Cleared so that a card from an earlier swipe is not reported after re-enabling.
		mCardData    = null;
		TrackOne     = null;
		TrackTwo     = null;
		resultCode   = Constants.ST_OK;
		
		mMsrManager.DeviceMsrStartRead();
		
		return Constants.ST_OK;
	}

	/**
	 * This method gets the data read from the cards that is passed in.
	 * 
	 * @param None
	 * @return Card
	 */
	@Override
	public Card magReaderGetCardData() 
	{
		return mCardData;
	}

	/**
	 * This method returns the swipe status: a reader error, success once card data was read, or card not yet read.
	 * 
	 * @param None
	 * @return integer
	 */
	@Override
	public int magReaderGetInput() 
	{
		Utils.setPause(25);

		// An error code stays in place until the next magReaderEnableReader call resets it to ST_OK.
		if(resultCode != Constants.ST_OK) return resultCode;
		else
        {
			if(mCardData != null) return Constants.ST_OK;
			else return Constants.ST_NO_DATA_AVAILABLE;
		}
	}
	
	/**
	 * There is no bluetooth connection to close for this reader.
	 * 
	 * @param None
	 * @return the error code
	 */
	@Override
	public int magReaderCloseBluetoothConnection()
	{
		return Constants.ST_OK;
	}
	
	/**
	 * This method checks the error code of a failed swipe and sets the result code.
	 * 
	 * @param errorCode
	 * @return None
	 */
	private void checkError(int errorCode)
	{
		// Codes 1 to 14, 21 and 22 become ST_MAGREAD_SWIPE_ERROR; any other code leaves resultCode
		// unchanged.
		switch (errorCode)
		{
			case 21:
			case 22:
				resultCode   = Constants.ST_MAGREAD_SWIPE_ERROR;
				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				resultCode   = Constants.ST_MAGREAD_SWIPE_ERROR;
				break;
				
			default:
		}
	}
}
