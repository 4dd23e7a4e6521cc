/*
 * Drives the device's built-in magnetic stripe reader only through broadcast intents. Each request
 * goes out with sendBroadcast, and its outcome comes back asynchronously to the receiver
 * registered by the constructor, which sets volatile flags and the card field. The enable,
 * initialize and disable methods each run a blocking loop: send one request, pause 10 ms, check
 * those flags, and move to the next request on a success callback. They give up on a failure
 * callback or after 10 s. After magReaderEnableReader succeeds, callers poll magReaderGetInput and
 * then fetch the card with magReaderGetCardData.
 */
package com.calmeria.ticket_trax.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.calmeria.ticket_trax.MyNativeActivity;
import com.calmeria.ticket_trax.common.Card;
import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.common.Utils;

public class MagReaderController_Pidion implements MagReaderControllerInterface {
	
    /**
     * States shared by the three polling loops. nextState picks the switch branch on the next
     * pass, while currentState records which request is outstanding so CHECK_RESPONSE knows what
     * to send after a success.
     */
    private enum	MagReaderControllerState {STATE_MSR_OPEN, STATE_MSR_READ, STATE_MSR_CLOSE, STATE_MSR_RESPONSE_WAIT, STATE_MSR_CHECK_RESPONSE, STATE_MSR_SET_TIMEOUT };

    
    private	MyNativeActivity 	mNativeActivity;
	/**
	 * Static, so once one instance finishes the open, set-timeout and close sequence, later calls
	 * and instances skip magReaderInitialize while the class stays loaded.
	 */
	private	static boolean		bInitialize = false;
    
    MagReaderControllerState	nextState;
    MagReaderControllerState	currentState;

    /**
     * Written and read only by the polling loops; the flags below are set by onReceive and read by
     * the loops, hence volatile.
     */
    private	boolean				bDone;
    /**
     * Set by every REQUEST_FAILED callback; it aborts whichever loop is running and makes
     * magReaderGetInput return ST_ERROR.
     */
    private volatile boolean 	bActionError;
    /**
     * Set when a decoded track is a one-byte error code; only magReaderEnableReader clears it.
     */
    private volatile boolean 	bSwipeError;
    /**
     * Success handshake: the receiver sets it and the enable and initialize loops reset it before
     * sending the next request, so one success cannot complete two steps.
     */
    private volatile boolean 	bActionComplete;
    private Intent 				intent;
    /**
     * Set by the connector start callback; magReaderInitialize reacts to it by restarting at
     * MSR_OPEN and clearing it.
     */
    private volatile boolean 	bConnector		= false;
    
	/**
	 * Null until a swipe decodes cleanly; the receiver replaces it with a fully built Card.
	 */
	private volatile Card		mCardData;


// Constructor
	public MagReaderController_Pidion (MyNativeActivity activity) {
		
		this.mNativeActivity 	= activity;
		
		// Register broadcast receiver
		IntentFilter filter = new IntentFilter();
		// Five actions are registered, but onReceive has no branch for READING_TIMEOUT, so that
		// callback changes nothing.
		filter.addAction("kr.co.bluebird.android.bbapi.action.MSR_CALLBACK_DECODING_DATA");
		filter.addAction("kr.co.bluebird.android.bbapi.action.MSR_CALLBACK_REQUEST_SUCCESS");
		filter.addAction("kr.co.bluebird.android.bbapi.action.MSR_CALLBACK_REQUEST_FAILED");
		filter.addAction("kr.co.bluebird.android.bbapi.action.MSR_CALLBACK_READING_TIMEOUT");
		filter.addAction("kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_START");
		// 여기서 intent 받을 수 있도록 한다.
		
		mNativeActivity.registerReceiver(new MagCardReaderBroadcastReceiver(), filter);

	}
	
	
	// A single-byte track holding 'Q'..'T' is an error code from the reader
	private boolean checkSwipeError(byte[] swipeData) {
		boolean	bSwipeError = false;
		
		// Only a track of exactly one byte is tested. Null, empty or longer tracks pass, so a
		// 40-byte track whose first byte equals an error constant is not flagged.
		if (swipeData != null && swipeData.length == 1) {
			switch(swipeData[0]) {
				case Constants.ERROR_CODE_PREAMBLE :
				case Constants.ERROR_CODE_POSTAMBLE :
				case Constants.ERROR_CODE_LRC :
				case Constants.ERROR_CODE_PARITY :
					bSwipeError = true; 
					break;
				default:
					bSwipeError = false;
					break;
			}
		} else {
			bSwipeError = false; 
		}
		
		return bSwipeError;
	}

	private boolean hasTrackData(byte[] track) {
		// A track counts as present only when it is non-null, non-empty and its first byte is
		// non-zero, so a zero-filled buffer is treated as no track.
		return (track != null) && (track.length > 0) && (track[0] != 0);
	}

	/**
	 * Initializes if needed and clears the last swipe's results. It then sends MSR_OPEN and, after
	 * that succeeds, MSR_READ, returning ST_OK once the read request is acknowledged; the card
	 * itself arrives later through the receiver.
	 */
	public	int	magReaderEnableReader(String connectionAddress)
	{	
		int	result;
		// An initialization failure code is passed back unchanged.
		if ((result = magReaderInitialize()) != Constants.ST_OK) {	
			return result;
		}
		
		bActionError	= false;
		bSwipeError		= false;
		bActionComplete	= false;
		mCardData 		= null;
		bDone			= false;
		
		// A new Intent here means the EXTRA_INT_DATA2 that magReaderInitialize added for its
		// timeout request is not carried into MSR_OPEN or MSR_READ.
		intent 			= new Intent();

		currentState 	= MagReaderControllerState.STATE_MSR_OPEN;
		nextState		= MagReaderControllerState.STATE_MSR_OPEN;
		// One deadline covers the whole run, so OPEN and READ together must both succeed within 10
		// s.
		long	lStart	= SystemClock.uptimeMillis();
		
		while (bDone == false) {
			switch (nextState) {
				case STATE_MSR_OPEN:
					intent.setAction("kr.co.bluebird.android.bbapi.action.MSR_OPEN");
					// EXTRA_INT_DATA3 tags the request; the receiver checks the echoed value
					// against the VALUE_MSR_* constants before counting a success.
					intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_MSR_OPEN);
					mNativeActivity.sendBroadcast(intent);
					nextState 	= MagReaderControllerState.STATE_MSR_RESPONSE_WAIT;
					break;
					
				case STATE_MSR_READ:
					intent.setAction("kr.co.bluebird.android.bbapi.action.MSR_READ");
					intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_MSR_READ);
					mNativeActivity.sendBroadcast(intent);
					nextState 	= MagReaderControllerState.STATE_MSR_RESPONSE_WAIT;
					break;
					
				case STATE_MSR_RESPONSE_WAIT:
					// At 10 ms per pause, the 10 s deadline allows roughly 1000 checks.
					Utils.setPause(10);
					nextState	= MagReaderControllerState.STATE_MSR_CHECK_RESPONSE;
					break;
					
				case STATE_MSR_CHECK_RESPONSE:
					// A service that answers nothing for 10 s counts as a failed request.
					if (bActionError == true || SystemClock.uptimeMillis() - lStart >= 10000L) {
						// Returns at once; no close request is sent on this path.
						return Constants.ST_MAGREAD_DRIVER_START_FAILURE;
					} else {
						if (bActionComplete == true) {
							// Trace: OPEN succeeds, both states become READ, and the next pass
							// sends MSR_READ; when READ succeeds, bDone ends the loop.
							if (currentState == MagReaderControllerState.STATE_MSR_OPEN) 
								currentState = nextState = MagReaderControllerState.STATE_MSR_READ;
							else  if (currentState == MagReaderControllerState.STATE_MSR_READ) 
								bDone = true;
							// Consume the success so the next request must earn its own callback.
							bActionComplete = false;
						} else { 
							// No answer yet: pause again, then recheck.
							nextState = MagReaderControllerState.STATE_MSR_RESPONSE_WAIT;
						}
					}
					break;
			}
		}
		return Constants.ST_OK;
	}
	
	public Card magReaderGetCardData() {
		// Holds whatever the receiver last stored, or null if no clean swipe has arrived since the
		// last enable.
		return mCardData;
	}
	
	public	int	magReaderGetInput() {
		// The 25 ms pause throttles callers that poll in a tight loop. A swipe error outranks a
		// request error, which outranks available data.
		Utils.setPause(25);
		if (bSwipeError == true) {
			return Constants.ST_MAGREAD_SWIPE_ERROR;
		} else if (bActionError == true) {
			return Constants.ST_ERROR;
		} else if (mCardData != null) {
			return Constants.ST_OK;
		} else {
			return Constants.ST_NO_DATA_AVAILABLE;
		}
	}
	
	
	/**
	 * Sends MSR_OPEN, then MSR_SET_READING_TIMEOUT, then MSR_CLOSE, each waiting for success.
	 * bInitialize is set only after the close succeeds, so a failure or timeout returns ST_ERROR
	 * and the whole sequence reruns on the next enable.
	 */
	private	int magReaderInitialize(){		
		if (bInitialize == true)
			return Constants.ST_OK;
		
		bActionError 	= false;
		bActionComplete	= false;
		bDone			= false;

		intent 			= new Intent();

		currentState 	= MagReaderControllerState.STATE_MSR_OPEN;
		nextState		= MagReaderControllerState.STATE_MSR_OPEN;
		long	lStart	= SystemClock.uptimeMillis();
		
		while (bDone == false) {
			switch (nextState) {
				case STATE_MSR_OPEN:
					intent.setAction("kr.co.bluebird.android.bbapi.action.MSR_OPEN");
					intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_MSR_OPEN);
					mNativeActivity.sendBroadcast(intent);
					nextState 	= MagReaderControllerState.STATE_MSR_RESPONSE_WAIT;
					break;

				case STATE_MSR_CLOSE:
					intent.setAction("kr.co.bluebird.android.bbapi.action.MSR_CLOSE");
					intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_MSR_CLOSE);
					mNativeActivity.sendBroadcast(intent);
					nextState 	= MagReaderControllerState.STATE_MSR_RESPONSE_WAIT;
					break;

				case STATE_MSR_SET_TIMEOUT:
					intent.setAction("kr.co.bluebird.android.bbapi.action.MSR_SET_READING_TIMEOUT");
					// EXTRA_INT_DATA2 carries the value 0 for this request.
					intent.putExtra("EXTRA_INT_DATA2", 0);
					intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_MSR_SET_TIMEOUT);
					mNativeActivity.sendBroadcast(intent);
					nextState 	= MagReaderControllerState.STATE_MSR_RESPONSE_WAIT;
					break;
					
					
				case STATE_MSR_RESPONSE_WAIT:
					Utils.setPause(10);
					nextState	= MagReaderControllerState.STATE_MSR_CHECK_RESPONSE;
					break;
					
				case STATE_MSR_CHECK_RESPONSE:
					if (bActionError == true || SystemClock.uptimeMillis() - lStart >= 10000L) {
						return Constants.ST_ERROR;
					} else {
						if (currentState == MagReaderControllerState.STATE_MSR_RESPONSE_WAIT) {
							if (bConnector == false) {
								currentState = nextState = MagReaderControllerState.STATE_MSR_OPEN;
							} 
						} else  if (bActionComplete == true) {
							// If the connector callback arrived, the sequence restarts from
							// MSR_OPEN and the flag is cleared. Example: OPEN succeeds, the
							// connector starts, and an untagged success arrives; OPEN is sent
							// again rather than SET_TIMEOUT.
							if (bConnector == true) {
								currentState = nextState = MagReaderControllerState.STATE_MSR_OPEN;
								bConnector = false;
							} else {
								// Normal order is OPEN, then SET_TIMEOUT, then CLOSE, then done.
								if (currentState == MagReaderControllerState.STATE_MSR_OPEN) 
									currentState = nextState = MagReaderControllerState.STATE_MSR_SET_TIMEOUT;
								else if (currentState == MagReaderControllerState.STATE_MSR_SET_TIMEOUT) 
									currentState = nextState = MagReaderControllerState.STATE_MSR_CLOSE;
								else if (currentState == MagReaderControllerState.STATE_MSR_CLOSE) {
									bInitialize = true;
									bDone = true;
									}
							}
							bActionComplete = false;
					 
						} else { 
							nextState = MagReaderControllerState.STATE_MSR_RESPONSE_WAIT;
						}
					}
					break;
			}
		}
		return Constants.ST_OK;
	}
	
	
	public	int	magReaderCloseBluetoothConnection()
	{
		// There is no Bluetooth link for this reader to close.
		return Constants.ST_OK;
	}

	
	/**
	 * Sends MSR_CLOSE and waits up to 10 s for success. Being void, it drops both failure and
	 * timeout silently.
	 */
	public	void magReaderDisableReader()
	{
		bActionError 	= false;
		bActionComplete	= false;
		bDone			= false;

		intent 			= new Intent();

		currentState 	= MagReaderControllerState.STATE_MSR_CLOSE;
		nextState		= MagReaderControllerState.STATE_MSR_CLOSE;
		long	lStart	= SystemClock.uptimeMillis();

		while (bDone == false) {
			switch (nextState) {
				case STATE_MSR_CLOSE:
					intent.setAction("kr.co.bluebird.android.bbapi.action.MSR_CLOSE");
					intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_MSR_CLOSE);
					mNativeActivity.sendBroadcast(intent);
					nextState 	= MagReaderControllerState.STATE_MSR_RESPONSE_WAIT;
					break;

				case STATE_MSR_RESPONSE_WAIT:
					Utils.setPause(10);
					nextState	= MagReaderControllerState.STATE_MSR_CHECK_RESPONSE;
					break;

				case STATE_MSR_CHECK_RESPONSE:
					if (bActionError == true || SystemClock.uptimeMillis() - lStart >= 10000L) {
						return;
					} else {
						if (bActionComplete == true) {
							// bActionComplete is left set here; the enable and initialize loops
							// clear it before their first request.
							if (currentState == MagReaderControllerState.STATE_MSR_CLOSE) 
								bDone = true;
						} else { 
							nextState = MagReaderControllerState.STATE_MSR_RESPONSE_WAIT;
						}
					}
					break;
			}
		}
	}

	
	
	
	// Broadcast receiver class
	private class MagCardReaderBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Turns each registered callback into updates of the shared flags and the card field,
		 * which the polling loops and magReaderGetInput read.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action 	= intent.getAction();
			int 	requestOutput; 
			
			// Defaults to 0 when the callback carries no request tag.
			requestOutput = intent.getIntExtra("EXTRA_INT_DATA3", 0);
			
			if (action.equals("kr.co.bluebird.android.bbapi.action.MSR_CALLBACK_DECODING_DATA")){
				byte[] 	track1	= intent.getByteArrayExtra("EXTRA_MSR_TRACK1_DATA");
				byte[] 	track2	= intent.getByteArrayExtra("EXTRA_MSR_TRACK2_DATA");
				
				// Both tracks empty: the callback is ignored and earlier state stays as it was.
				if (!hasTrackData(track1) && !hasTrackData(track2)) {
					// no swipe data						
				} else if ((checkSwipeError(track1) == true) || (checkSwipeError(track2) == true)) {	
					bSwipeError = true;
				} else {					
					// Filled before it is published, so magReaderGetInput never sees a half-set card.
					Card card 	= new Card();
					if (hasTrackData(track1)) {
						// Decoded with the platform default charset; the stored length is the byte
						// count.
						card.mTrackOne = new String(track1);
						card.mTrackOneLength = track1.length;
					}
					
					if (hasTrackData(track2)) {
						card.mTrackTwo = new String(track2);
						card.mTrackTwoLength = track2.length;
					}
				
					card.cardDataFormat = Constants.CARD_DATA_FORMAT__CLEARTEXT;
					mCardData 	= card;
				}
			} else if (action.equals("kr.co.bluebird.android.bbapi.action.MSR_CALLBACK_REQUEST_SUCCESS")){
				// A success tagged with one of the four request values completes the current step;
				// any other success counts only while bConnector is set.
				if ((requestOutput == Constants.VALUE_MSR_OPEN) || (requestOutput == Constants.VALUE_MSR_CLOSE) ||(requestOutput == Constants.VALUE_MSR_READ) ||(requestOutput == Constants.VALUE_MSR_SET_TIMEOUT) )  {
					bActionComplete = true;
					
				} else {
					if (bConnector == true) {
						bActionComplete = true;
					}
				}
				
			} else if (action.equals("kr.co.bluebird.android.bbapi.action.MSR_CALLBACK_REQUEST_FAILED")){
				int reason = intent.getIntExtra("EXTRA_INT_DATA2", 0);
				// Every failure reason, listed or not, sets bActionError.
				switch (reason) {
					case Constants.ERROR_FAILED:
					case Constants.ERROR_NOT_SUPPORTED:
						bActionError 	= true;
						break;
					default:
						bActionError 	= true;
				}
				
			} else if (action.equals("kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_START")) {
				bConnector 	= true;
			}
			
		}
		
	}
}
