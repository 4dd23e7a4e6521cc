package com.calmeria.ticket_trax.controller;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.Context;
import android.content.res.Resources;

import com.calmeria.ticket_trax.R;
import com.calmeria.ticket_trax.common.Card;
import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.common.MyHandler;
import com.calmeria.ticket_trax.common.ProfileDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * This class controls the IDTech mag-stripe reader.
 */
public class MagReaderController_IDTech implements uniMagReaderMsg, MagReaderControllerInterface
{
	/**
	 * This name is used both for the copy written to app storage and for the path handed to the
	 * SDK, so the two always match.
	 */
	private static final String mXMLConfigFilename = "unimag_config_default.xml";
	
	private MyHandler mHandler;
	private StructConfigParameters mProfile;
	private Boolean mProfileIsFromDB;
	private uniMagReader mMagReader;
	
	private volatile Card mCardData;
	private volatile Boolean mProcessingSwipe;
	private volatile Boolean mWaitingForSwipe;
	private volatile Boolean mReaderIsConnected;
	private volatile Boolean mAutoConfigComplete;
	private volatile Boolean mConnectingToReader;

	private Boolean mUseAutoConfig;
	private volatile Boolean mSwipeError;

	protected Context mAppContext;

	/**
	 * Constructor to init the various variables.
	 */
	public MagReaderController_IDTech(Context appContext, MyHandler handler)
	{
		mAppContext = appContext;
		mMagReader = null;
		mProfile = null;
		mAutoConfigComplete = false;
		mCardData = null;
		mConnectingToReader = false;
		mHandler = handler;
		mProfileIsFromDB = false;
		mProcessingSwipe = false;
		mReaderIsConnected = false;
		mSwipeError = false;
		mUseAutoConfig = false;
		mWaitingForSwipe = false;
	}

	/**
	 * This method disables the magstripe reader.
	 * 
	 * @param None
	 * @return None
	 */
	@Override
	public void magReaderDisableReader() 
	{
		mMagReader.stopSwipeCard(); 
		mWaitingForSwipe = false;
	}

	/**
	 * This method enables the magstripe reader and connects to it.
	 * 
	 * @param connectionAddress (unused)
	 * @return the error code
	 */
	@Override
	public int magReaderEnableReader(String connectionAddress) 
	{
		int errCode = Constants.ST_OK;
		
		errCode = magReaderInitialize();
		
		if (errCode != Constants.ST_OK) return errCode;
		
		mSwipeError = false;
		mCardData = null;
		mProcessingSwipe = false;
        mWaitingForSwipe = false;
        
        if (mMagReader == null) return Constants.ST_DEVICE_NOT_READY;
        
        if (mReaderIsConnected == false) return Constants.ST_MAGREAD_READER_NOT_PRESENT;

		return errCode;
	}

	/**
	 * This method returns the card data read by the last swipe.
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
	 * This method instructs the magstripe reader to begin scanning for some input.
	 * 
	 * @param None
	 * @return the error code
	 */
	@Override
	public int magReaderGetInput() 
	{
		int errCode = Constants.ST_OK;
		boolean success;

		// Blocks the calling thread until onReceiveMsgCardData has finished parsing, so the card
		// data and error flags read below are never half-updated.
		try{ Thread.sleep(25); }
		catch(InterruptedException ex) { ex.printStackTrace(); }

		while(mProcessingSwipe) 
		{
			try { Thread.sleep(250); }
			catch(InterruptedException ex) { ex.printStackTrace(); }
		}
		
		//Check to make sure SDK is still running
		
		if((mConnectingToReader == false) && (mReaderIsConnected == true))
		{
			//Wait while scanning for input.
			if(mCardData == null)
			{
				// A swipe is started only once; later calls report ST_NO_DATA_AVAILABLE
				// until the callback delivers data or an error.
				if(mWaitingForSwipe == false)
				{
					//The magReader SDK is not processing a swipe and we were not waiting for one, so start.  
					mWaitingForSwipe = true;
					mSwipeError = false;
					mCardData = null;
					
					success = mMagReader.startSwipeCard();
					if(!success) 
					{
						mSwipeError = false;
						mWaitingForSwipe = false;
						errCode = Constants.ST_MAGREAD_START_CARD_READ_FAILED;
					}
					else
					{
						//The swipe was started, so wait for the card.
						errCode = Constants.ST_NO_DATA_AVAILABLE;
					}
				}
				else
				{
					//We were waiting for a swipe and there was an error... 
					if(mSwipeError == true) 
					{
						// Clearing the waiting flag makes the next call start a fresh swipe.
						mWaitingForSwipe = false;
						errCode = Constants.ST_MAGREAD_SWIPE_ERROR;
					}
					else
					{
						//We're waiting for a swipe but have yet to get one, so continue waiting.
						errCode = Constants.ST_NO_DATA_AVAILABLE;
					}
				}	
			}
		}
		else errCode = Constants.ST_DEVICE_NOT_READY;
		
		return errCode;
	}

	/**
	 * This method stores the profile found by the auto config.
	 * 
	 * @param profile
	 * @return None
	 */
	@Override
	public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) 
	{
		mProfile = profile;
		mAutoConfigComplete = true;
	}

	/**
	 * This method parses the card data scanned by the IDTech magstripe reader.
	 * 
	 * @param flagByte 
	 * @param cardData
	 * @return None
	 */
	@Override
	public void onReceiveMsgCardData(byte flagByte, byte[] cardData) 
	{
		// Holds magReaderGetInput in its wait loop until this callback has set either mCardData or
		// mSwipeError.
		mProcessingSwipe = true;
		
		// Frames of 5 bytes or fewer count as a failed swipe; this also keeps the index reads
		// below within bounds.
		if(cardData.length > 5)
		{
			//If the error ID and code are at the beginning, then there was an error reading the Magstripe card.
			if((cardData[0] == 0x25)&&(cardData[1] == 0x45)) 
			{
				mSwipeError = true;
			}
			else
			{
				//The flag byte tells whether the track data is encrypted.
				if((flagByte & 0x04) == 0x00)
				{
					mCardData = parseUnencryptedTrackData(cardData);
				} 
				else 
				{
					mCardData = parseEncryptedTrackData(cardData);
				}

				// Either parser returns null when it finds no usable track, and that is reported
				// as a swipe error.
				if(mCardData == null) 
				{
					mSwipeError = true;
				}
			}
		} 
		else 
		{
			mSwipeError = true;
		}

		mProcessingSwipe = false;
	}

	/**
	 * This method is for event processing of a connection being made.
	 * 
	 * @param None
	 * @return None
	 */
	@Override
	public void onReceiveMsgConnected() 
	{
		mReaderIsConnected = true;
		mConnectingToReader = false;
	}

	/**
	 * This method is for event processing of a disconnection being detected.
	 * 
	 * @param None
	 * @return None
	 */
	@Override
	public void onReceiveMsgDisconnected() 
	{
		mReaderIsConnected = false;
		mConnectingToReader = false;
	}

	/**
	 * This method is for event processing of there being a failure.
	 * 
	 * @param code 
	 * @param message
	 * @return None
	 */
	@Override
	public void onReceiveMsgFailureInfo(int code, String message) 
	{
		// This flag is cleared in magReaderInitialize just before the SDK is created and checked
		// after it, so only failures reported during that setup trigger auto config.
		mUseAutoConfig = true;
	}

	/**
	 * This method is for event processing of a timeout occurring.
	 * 
	 * @param timeoutMessage 
	 * @return None
	 */
	@Override
	public void onReceiveMsgTimeout(String timeoutMessage) 
	{
		// Ends the connection wait loop in magReaderInitialize, and lets the next
		// magReaderGetInput call start a new swipe.
		mConnectingToReader = false;
		mWaitingForSwipe = false;
	}

	/**
	 * This method is for event processing of a connection being started.
	 * 
	 * @param None
	 * @return None
	 */
	@Override
	public void onReceiveMsgToConnect() 
	{
		// Set before the SDK reports a result; the wait loop in magReaderInitialize spins until
		// connect, disconnect or timeout clears it.
		mReaderIsConnected = false;
		mConnectingToReader = true;
	}

	// ====================================================================
	// === Not implemented
	// ============================================================================================================================================

	/**
	 * This method is for event processing of a command being received.
	 * 
	 * @param commandID 
	 * @param response
	 * @return None
	 */
	@Override  public void onReceiveMsgCommandResult(int commandID, byte[] response) {}

	/**
	 * This method is for event processing of a system status being gotten.
	 * 
	 * @param processStatus 
	 * @return None
	 */
	@Override public void onReceiveMsgAutoConfigProgress(int processStatus) {}

	/**
	 * This method is for event processing of a system status being gotten.
	 * 
	 * @param percent 
	 * @param complete
	 * @param status
	 * @return None
	 */
	@Override public void onReceiveMsgAutoConfigProgress(int percent, double complete, String status) {}

	/**
	 * 
	 * This method is for event processing of a card being submitted to be processed.
	 * 
	 * @param None
	 * @return None
	 */
	@Override public void onReceiveMsgProcessingCardData() {}

	/**
	 * 
	 * This method is for event processing of an SD card failure.
	 * 
	 * @param message
	 * @return None
	 */
	@Override public void onReceiveMsgSDCardDFailed(String message) {}
	
	/**
	 * This method is for event processing of a request to calibrate the reader.
	 * 
	 * @param None
	 * @return None
	 */
	@Override public void onReceiveMsgToCalibrateReader() {}

	/**
	 * This method is for event processing of a request to swipe a card.
	 * 
	 * @param None
	 * @return None
	 */
	@Override public void onReceiveMsgToSwipeCard() {}

	/**
	 * This method is for granting user permissions.
	 * 
	 * @param mask
 	 * @param addition
	 * @return boolean
	 */
	@Override
	public boolean getUserGrant(int mask, String addition) 
	{
		// Grants masks 0, 1 and 2 and refuses every other mask.
		switch(mask) 
		{
			case 0: return true;

			case 1: return true;

			case 2: return true;

			default: return false;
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
	 * This method will try to configure the uniMag SDK by reading a profile in the DB or using the auto config.
	 *  
	 * @param None
	 * @return Boolean
	 */
	private Boolean autoConfigureSDK()
	{
		Boolean success = false;
		
		// The database is read only when the current profile did not come from it; otherwise this
		// goes straight to auto config.
		if(!mProfileIsFromDB) 
		{
			//Get the profile from the database manually.
			try 
			{
				mProfile = getProfileFromDatabase();
				if(mProfile != null) 
				{
					mProfileIsFromDB = true;
					success = true;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		//If something went wrong with the profile, just continue on to autoconfig.
		if(!success)
		{
			mProfileIsFromDB = false;
			// Cleared so that a completion left from an earlier auto config does not end the wait.
			mAutoConfigComplete = false;
			
			success = mMagReader.startAutoConfig(false);
			if(success) 
			{
				//Wait for the autoconfig to complete.
				while(!mAutoConfigComplete) 
				{
					try { Thread.sleep(250); } 
					catch(InterruptedException ex) { ex.printStackTrace(); }
				}
				if(mProfile == null) 
				{
					success = false;
				}
				else 
				{
					try 
					{
						// Stores the found profile so that a later call can load it from the
						// database instead of running auto config.
						writeProfileToDatabase(mProfile);
						success = true;	
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}

		return success;
	}
	
	/**
	 * This method will read and parse the profile data from the database used by the application.
	 * 
	 * @param None
	 * @return StructConfigParameters
	 */
	private StructConfigParameters getProfileFromDatabase()
	{
		StructConfigParameters profile = null;
		
		Boolean success = false;

		ProfileDatabase db = new ProfileDatabase(mAppContext, mHandler);
		db.initializeDB();

		success = db.updateProfileFromDB();
		if(success) profile = db.getProfile();

		db.closeDB();

		return profile;
	}
	
	/**
	 * This method will read the XML profile raw resource and copy it to the app's files directory where the uniMag SDK can read it.
	 * 
	 * @param None
	 * @return String
	 */
	private String getXMLConfigFileFromRawResource()
	{
		String abNewConfigFilePathFile = null;
		try 
		{
			Resources res = mAppContext.getResources();
			InputStream in = res.openRawResource(R.raw.unimag_config_default);

			// The buffer is sized from available(), and the whole resource is expected to arrive
			// in this single read.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();

			// Any earlier copy is replaced, so the SDK always reads the file that ships in the raw
			// resource.
			mAppContext.deleteFile(mXMLConfigFilename); //Delete old config file with the same file name
			FileOutputStream fOutputStream = mAppContext.openFileOutput(mXMLConfigFilename, Context.MODE_PRIVATE);
			fOutputStream.write(buffer);
			fOutputStream.close();

			String filesDir;
			File fileDir;
			fileDir = mAppContext.getFilesDir(); //Will create folder if not exist.
			filesDir = fileDir.getParent() + File.separator + fileDir.getName();
			abNewConfigFilePathFile = filesDir + File.separator + mXMLConfigFilename;
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
			// Any failure yields null, which initializeSDK passes to the SDK as the XML path.
			abNewConfigFilePathFile = null;
		}

		return abNewConfigFilePathFile;
	}
	
	/**
	 * This method connects the uniMag SDK to the magstripe reader.
	 * 
	 * @param readerType
	 * @return Integer (error code)
	 */
	private int initializeSDK(uniMagReader.ReaderType readerType)
	{
		// Any previous reader is unregistered and released before a new one is created, so only
		// one instance listens at a time.
		if(mMagReader != null)
		{
			mMagReader.unregisterListen();
			mMagReader.release();
			mMagReader = null;	
		}
		mMagReader = new uniMagReader(this, mAppContext, readerType);
		if(mMagReader == null) return Constants.ST_MAGREAD_DRIVER_START_FAILURE;

		mMagReader.setVerboseLoggingEnable(false);
		mMagReader.registerListen();

		String abNewConfigFilePathFile = getXMLConfigFileFromRawResource();
		// A copy that was not written is passed on as a null path rather than as a path to a file
		// that does not exist.
		if(isFileExist(abNewConfigFilePathFile) == false) {
			abNewConfigFilePathFile = null;
		}

		mMagReader.setXMLFileNameWithPath(abNewConfigFilePathFile);
		mMagReader.loadingConfigurationXMLFile(false);	
		
		return Constants.ST_OK;
	}
	
	/**
	 * This method checks whether the XML file is where the SDK thinks it is.
	 * 
	 * @param fullPath
	 * @return boolean
	 */
	private boolean isFileExist(String fullPath)
	{
		if(fullPath == null) return false;
		File file = new File(fullPath);
		return file.exists();
	}
	
	/**
	 * This method connects to the magstripe reader.
	 * 
	 * @param None
	 * @return Integer (error code)
	 */
	private int magReaderInitialize() 
	{
		Boolean success = false;
		int    errCode = Constants.ST_OK; 
		
		if((mMagReader != null) && (mReaderIsConnected == true)) return Constants.ST_OK; //We are already connected
		
		//Reset all variables for connecting to the SDK.
		mProfile = null;
		// Cleared before initializeSDK so that only failures reported during this setup cause auto
		// config.
		mUseAutoConfig = false;
		
		if(mMagReader == null)
		{
			errCode = initializeSDK(uniMagReader.ReaderType.SHUTTLE);
			if(errCode != Constants.ST_OK) return errCode;
        }
		else
		{
			if(mReaderIsConnected == true) return Constants.ST_OK; //At this point your connected to the reader
        }
		
		if(mUseAutoConfig == true) 
		{
			//A failure was reported, so try the autoconfig.
			success = autoConfigureSDK();
			if(!success) return Constants.ST_MAGREAD_READER_NOT_PRESENT;
        }
		
		// Must be set before connect so the wait loop below holds until a connection callback
		// clears it.
		mConnectingToReader = true;
        
		if(mProfile != null)
		{	
			if(mMagReader.connectWithProfile(mProfile) != true)
			{
				mConnectingToReader = false;
				return Constants.ST_MAGREAD_CONNECT_FAILED;
        	}
        }
        else
        {
        	if(mMagReader.connect() == false) 
        	{
        		mConnectingToReader = false;
        		return Constants.ST_MAGREAD_CONNECT_FAILED;
        	}
        }
		
		//Wait until the SDK reports the result of the connection.
		while(mConnectingToReader == true) 
		{
			// Polls every 2 s; the result comes only from onReceiveMsgConnected,
			// onReceiveMsgDisconnected or onReceiveMsgTimeout.
			try{ Thread.sleep(2000); }
			catch(InterruptedException ex) { ex.printStackTrace(); }
        }

		if(mReaderIsConnected == false) return Constants.ST_MAGREAD_READER_NOT_PRESENT;
		return Constants.ST_OK;
	}
	
	/**
	 * This method will read the encrypted magstripe data and parse it accordingly.
	 * 
	 * @param rawCardData 
	 * @return Card
	 */
	private Card parseEncryptedTrackData(byte[] rawCardData)
	{  
		Boolean   success = true;
		Boolean   isTrack1On = false;
		char[]    KSN = new char[10];
		int       i;    
		int       j;
		int       iOffset;
		int       iRawCardDataLen;
		int       iRealDataLen;
		char[]    track1Data = new char[80];
		char[]    track2Data = new char[48];
		char[]    expData = new char[4];
		char      xorSum;
		char      checkSum;
		String    hexString;
		char[]    hexCardData;
		int       iTrack1DataLen = 0;
		int       iTrack2DataLen = 0;
		int       iTrack1BlockLen = 0;
		int       iTrack2BlockLen = 0;
		int       iTagLenStartIndex = 0;
		int       iBlockType = 0;

		// The bytes go through a lowercase hex string so the frame can be re-aligned on the first
		// "02" pair before being converted back.
		hexString = getHexStringFromBytes(rawCardData);
		iRawCardDataLen = hexString.length();

		//Find the starting character; if there is none, start at the beginning.
		i = 0;
		while(i < iRawCardDataLen) 
		{
			if((hexString.charAt(i) == '0') && (hexString.charAt(i + 1) == '2')) 
			{
				break;
			}
			i++;
		}
		if(i >= iRawCardDataLen) i = 0;
		hexString = hexString.substring(i);
		iRawCardDataLen = hexString.length();
		iRealDataLen = iRawCardDataLen / 2;
        hexCardData = new char[iRealDataLen];
    	for(i = 0; i < iRealDataLen; i++) 
    	{
    		hexCardData[i] = getBinaryFromAsciHex(hexString.charAt(2 * i), hexString.charAt((2 * i) + 1));
    	}
 
    	//Payload of encrypted track data starts at this offset.
    	iOffset = 3;

    	//Retrieve and validate length, tagLenStartIndex denotes the start of payload of encrypted track data.
    	iTagLenStartIndex = iOffset;
    	// Bytes 1 and 2 hold the length, low byte first, and it must equal the total minus 6; for
    	// example 0x40, 0x00 requires a 70-byte frame.
    	if(((hexCardData[iOffset-1] * 256) + hexCardData[iOffset-2]) != (iRealDataLen - 6)) 
    	{
    		success = false;
    	} 

    	//Retrieve and validate encrypt XOR.
     	xorSum = 0;
		// The XOR of bytes 3 through len-4 must equal byte len-3, and their sum mod 256 must equal
		// byte len-2.
		for(i = iTagLenStartIndex; i < (iRealDataLen - 3); i++) 
		{
			xorSum ^= hexCardData[i];
			xorSum &= 0xFF;
		}
		checkSum = hexCardData[iRealDataLen - 3];
		if(xorSum != checkSum) 
		{
			success = false;
		}

		//Retrieve and validate the checksum (sum of all bytes).
		checkSum = 0;
		for(i = iTagLenStartIndex; i < (iRealDataLen - 3); i++) 
		{
			checkSum += hexCardData[i];
			checkSum &= 0xFF;
		}
		if(checkSum != hexCardData[iRealDataLen - 2]) 
		{
			success = false;
		}

		if(success)
		{
            //Retrieve KSN
			for(i = 0; i < 10; i++) 
			{
				// The KSN is the 10 bytes just before the XOR byte, at indices len-13 through
				// len-4.
				KSN[i] = hexCardData[iRealDataLen - 3 - 10 + i];
			}

			// Only support tag 0x82 or 0x84 for now
			if((hexCardData[iOffset] == (char) 0x81) || (hexCardData[iOffset] == (char) 0x83)) 
			{
		       	success = false; //Not handled
			} 
			else 
			{
				Boolean isTrack2On = false;
				char cTagZeroByte = 0x00;
				char cTagOneByte = 0x00;
				// Bit 0x10 of byte 8 selects 16-byte blocks (type 2); when it is clear, 8-byte
				// blocks are used (type 1).
				iBlockType = hexCardData[iOffset + 5];
				if(!(((iBlockType & 0x10) == 0x10) || ((iBlockType & 0x10) == 0x00))) 
				{
					success = false;
                }
				else
				{
					if(((iBlockType & 0x10) == 0x10)) 
					{
						iBlockType = 2;
					}
					else
					{
						iBlockType = 1;
					}

					if(success)
					{
						int iTrack1PadLen = 0;
						int iTrack2PadLen = 0;
						int iClearDataLen = 0;

						//Track flag bytes.
						cTagZeroByte = hexCardData[iOffset + 5];
						cTagOneByte = hexCardData[iOffset + 6];

						//Get track data length.
						iTrack1DataLen = hexCardData[iOffset + 2];
						if(iTrack1DataLen != 0) 
						{
							if((cTagZeroByte & 0x01) == 0x01) 
							{
								iClearDataLen = iTrack1DataLen;
							}
							if((cTagOneByte & 0x01) == 0x01) 
							{
								//Determine pad length
								if(iBlockType == 1) // 64-bit block
								{
									// Encrypted data is padded up to a whole block; 37 bytes gives
									// 40 with 8-byte blocks and 48 with 16-byte blocks.
									if((iTrack1DataLen % 8) == 0) 
									{
										iTrack1PadLen = 0;
		                            }
									else 
									{
										iTrack1PadLen = 8 - (iTrack1DataLen % 8);
		                            }
		                        }
								else if(iBlockType == 2) // 128-bit block
								{
									if((iTrack1DataLen % 16) == 0) 
									{
										iTrack1PadLen = 0;
		                            }
									else 
									{
										iTrack1PadLen = 16 - (iTrack1DataLen % 16);
		                            }
		                        }
								iTrack1BlockLen = iTrack1DataLen + iTrack1PadLen;
								isTrack1On = true;
							}
						}

						// Get track data length.
						iTrack2DataLen = hexCardData[iOffset + 3];
						if(iTrack2DataLen != 0) 
						{
							if((cTagZeroByte & 0x02) == 0x02) 
							{
								iClearDataLen += iTrack2DataLen;
							}
							if((cTagOneByte & 0x02) == 0x02) 
							{
								if(iBlockType == 1) // 64-bit block
								{
									if((iTrack2DataLen % 8) == 0) 
									{
										iTrack2PadLen = 0;
		                            }
									else 
									{
										iTrack2PadLen = 8 - (iTrack2DataLen % 8);
		                            }
		                        }
								else if(iBlockType == 2) // 128-bit block
								{
									if((iTrack2DataLen % 16) == 0) 
									{
										iTrack2PadLen = 0;
		                            }
									else 
									{
										iTrack2PadLen = 16 - (iTrack2DataLen % 16);
		                            }
		                        }
								iTrack2BlockLen = iTrack2DataLen + iTrack2PadLen;
								isTrack2On = true;
							}
						}

						//Get real track data
						if(isTrack1On) 
						{
							for(i = 0; i < iTrack1BlockLen; i++) 
							{
								// Encrypted track 1 starts at index 10 plus the clear data length,
								// and track 2 follows it. The blocks must fit in the 80- and
								// 48-char arrays.
								track1Data[i] = hexCardData[iClearDataLen + 10 + i];
							}
							// Scans backward from the end of the clear data (from index 10) to the
							// last '^' and takes the four characters after it as the expiry; with
							// no '^' the expiry stays empty.
							for(i = iClearDataLen + 9; i >= 10 ; i--) 
							{
								if(hexCardData[i] == '^') 
								{
									i++;
									break;
								}
							}
							for(j = 0; j < 4 && i > 10; j++) 
							{
								expData[j] = hexCardData[i+j];
							}
                        }
						if(isTrack2On) 
						{
							for(i = 0; i < iTrack2BlockLen; i++) 
							{
								track2Data[i] = hexCardData[iClearDataLen + iTrack1BlockLen + 10 + i];
							}
							//Take the expiry date from track 2 if track 1 had none.
							if(expData[0] == 0)
							{
								for(i = iClearDataLen + 9; i >= 10 ; i--) 
								{
									if(hexCardData[i] == '=') 
									{
										i++;
										break;
									}
								}
								for(j = 0; j < 4 && i > 10; j++) 
								{
									expData[j] = hexCardData[i+j];
								}
							}
                        }
						if((isTrack1On == false) && (isTrack2On == false)) 
						{
							success = false;
                        }
					}
				}
            } //end else (hexCardData[iOffset] == (char) 0x81)
        }//end if(success)

		if(!success) 
        {
        	//Not handled
        } 
		else 
		{
			Card tracks = new Card();
			// The String keeps the whole fixed-size array, trailing zero chars included; the
			// length field carries the block length.
			if(track1Data[0] != 0) 
			{
				tracks.mTrackOne = new String(track1Data);
				tracks.mTrackOneLength = iTrack1BlockLen;
            }
			if(track2Data[0] != 0) 
			{
				tracks.mTrackTwo = new String(track2Data);
				tracks.mTrackTwoLength = iTrack2BlockLen;
            }

			//Specify the appropriate format type.
			tracks.cardDataFormat = Constants.CARD_DATA_FORMAT__IDTECH_SHUTTLE_TDES_ENCRYPTED;

    		//Copy the KSN.
			if(KSN[0] != 0) 
			{
    			tracks.mDUKPT_KSN = getHexStringFromBytes(new String(KSN).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            }
			if(expData[0] !=0 ) 
			{
				tracks.mExpiryDate = new String(expData);
            }

			return tracks;
		}

		return null;
	}

	/**
	 * This method will read the regular magstripe data and parse it accordingly.
	 * 
	 * @param rawCardData 
	 * @return Card
	 */
	private Card parseUnencryptedTrackData(byte[] rawCardData)
	{
		final int iTrack1MaxLen       = Constants.SIZE_ISO7813__TRACK_ONE;
		final int iTrack2MaxLen       = Constants.SIZE_ISO7813__TRACK_TWO;
		int        i;
		int        iTrack1Len;
		int        iTrack2Len;
		int        iTrack1Start;
		int        iTrack2Start;
		int        iTrack1End;
		int        iTrack2End;
		char[]     Track1 = new char[iTrack1MaxLen];
		char[]     Track2 = new char[iTrack2MaxLen];

		iTrack1Start = 0;
		iTrack2Start = 0;
		// Initialize variables.
		for(i = 0; i < iTrack1MaxLen; i++) Track1[i] = 0;
		for(i = 0; i < iTrack2MaxLen; i++) Track2[i] = 0;
		// Get track1 if it is available.
		iTrack1Len = 0;

		// Track 1 must begin with '%' at byte 0; it is copied up to and including '?', at most 79
		// bytes.
		if(rawCardData[iTrack1Start] == '%') 
		{
			iTrack1End = (rawCardData.length > iTrack1MaxLen) ? iTrack1MaxLen : rawCardData.length;
			for(i = 0; i < iTrack1End; i++) 
			{
				Track1[iTrack1Len++] = (char)rawCardData[i];
				if(rawCardData[i] == '?') 
				{
					break;
				}
			}
		}

		// Get track2 if it is available.
		iTrack2Len = 0;
		iTrack2Start = iTrack1Start + iTrack1Len;

		if(iTrack2Start < rawCardData.length) 
		{
			// Track 2 is read only when ';' immediately follows track 1.
			if(rawCardData[iTrack2Start] == ';') 
			{
				// With track 2 starting at byte 30 of a 60-byte buffer, iTrack2End is 59, so bytes
				// 30 through 58 are copied.
				iTrack2End = (rawCardData.length - iTrack2Start) > iTrack2MaxLen ? (iTrack2Start - 1) + iTrack2MaxLen : (iTrack2Start - 1) + (rawCardData.length - iTrack2Start);
				for(i = iTrack2Start; i < iTrack2End; i++) 
				{
					if(i < rawCardData.length) 
					{
						Track2[iTrack2Len++] = (char)rawCardData[i];
					}
				}
			}
		}
	
		// A null return means neither track was found, and the caller reports a swipe error.
		if((Track1[0] == '\0')&&(Track2[0] == '\0')) 
		{
			return null;
		}
		else
		{
			Card tracks = new Card();
			if(Track1[0] != '\0') 
			{
	    		tracks.mTrackOne = new String(Track1);
	    		tracks.mTrackOneLength = iTrack1Len;
			}
			if(Track2[0] != '\0') 
			{
				tracks.mTrackTwo = new String(Track2);
				tracks.mTrackTwoLength = iTrack2Len;
			}

			//Specify the appropriate format type.
			tracks.cardDataFormat = Constants.CARD_DATA_FORMAT__CLEARTEXT;
    		
			return tracks;
		}
	}

	/**
	 * This method will write the profile information to the database.
	 * 
	 * @param stProfile 
	 * @return None
	 */
	private void writeProfileToDatabase(StructConfigParameters stProfile)
	{
		ProfileDatabase db = new ProfileDatabase(mAppContext, mHandler);
		db.initializeDB();

		db.setProfile(stProfile);

		db.insertResultIntoDB();

		db.closeDB();
	}

	/**
	 * This method converts two ASCII hex digits into their binary value.
	 * 
	 * @param cA 
	 * @param cB
	 * @return Character
	 */
	private char getBinaryFromAsciHex(char cA, char cB)
	{
		// Digits and 'A' to 'Z' are mapped explicitly, and any other char is treated as lowercase;
		// 'A','f' gives 10*16+15 = 175.
		if((cA > '/') && (cA < ':')) 
		{
	   	 	cA = (char)(cA - '0');
	    } 
		else if((cA > '@') && (cA < '[')) 
		{
	   	 	cA = (char)(cA - 'A' + 10);
	    } 
		else 
		{
	   	 	cA = (char)(cA - 'a' + 10);
	    }
	
		if((cB > '/')&&(cB < ':')) 
		{
			cB = (char)(cB - '0');
	    }
		else if((cB > '@')&&(cB < '[')) 
		{
	   	 	cB = (char)(cB - 'A' + 10);
	    } 
		else 
		{
	   	 	cB = (char)(cB - 'a' + 10);
	    }
	    
		return (char)((cA * 16) + cB);
	}
	
	/**
	 * This method converts the raw card bytes into a hex string.
	 * 
	 * @param data
	 * @return String
	 */
	private String getHexStringFromBytes(byte[] data)
	{
		String hexString = null;
		// An empty array gives null; otherwise each byte becomes two lowercase digits, e.g. -1
		// becomes "ff".
		if(data.length > 0) 
		{
			StringBuffer stringBuffer = new StringBuffer();
			String eachByte = "";
			for(int i = 0; i < data.length; i++) 
			{
				eachByte = Integer.toHexString(data[i] & 0xFF);
				if(eachByte.length() == 1) 
				{
					eachByte = '0' + eachByte;
            	}
				stringBuffer.append(eachByte);
			}
			hexString = stringBuffer.toString();
		}
		return hexString;
	}

}
