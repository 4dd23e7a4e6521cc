/*
 * Bridges an Android NativeActivity to the device hardware: its public methods wrap controllers
 * for the barcode reader, magnetic card reader, printer, external payments, GPS, battery,
 * Bluetooth discovery, device info and an on-screen keyboard. onCreate builds the helpers that are
 * always present: device info, the shared handler, the Bluetooth connection controller, GPS,
 * battery info and the keyboard view. initializeAndroidLayer then picks a master controller for
 * the hardware type, and every printer and payment call goes through it, so it must run before
 * them. Barcode and card readers are chosen separately by barcodeReaderInitialize and
 * magReaderEnableReader, and most of their getters use the chosen reader without a null check. The
 * handler and the connection controller are handed to several peripheral controllers, so those
 * controllers share one instance of each.
 */
package com.calmeria.ticket_trax;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;

import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.common.DeviceInfo;
import com.calmeria.ticket_trax.common.MyHandler;
import com.calmeria.ticket_trax.common.PowerBatteryInfo;
import com.calmeria.ticket_trax.common.Utils;
import com.calmeria.ticket_trax.controller.AndroidMasterController;
import com.calmeria.ticket_trax.controller.AndroidPrinterController;
import com.calmeria.ticket_trax.controller.BarcodeController_Janam;
import com.calmeria.ticket_trax.controller.BarcodeController_Pidion;
import com.calmeria.ticket_trax.controller.BarcodeReaderControllerInterface;
import com.calmeria.ticket_trax.controller.CloverMasterController;
import com.calmeria.ticket_trax.controller.DeviceConnectionController;
import com.calmeria.ticket_trax.controller.MagReaderControllerInterface;
import com.calmeria.ticket_trax.controller.MagReaderController_BBPos;
import com.calmeria.ticket_trax.controller.MagReaderController_IDTech;
import com.calmeria.ticket_trax.controller.MagReaderController_Janam;
import com.calmeria.ticket_trax.controller.MagReaderController_Pidion;
import com.calmeria.ticket_trax.controller.MagReaderController_Woosim;
import com.calmeria.ticket_trax.controller.MasterControllerInterface;
import com.calmeria.ticket_trax.controller.MunbynMasterController;
import com.calmeria.ticket_trax.controller.PaxMasterController;
import com.calmeria.ticket_trax.controller.SoftKeyboardController;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPaymentRequest;
import com.calmeria.ticket_trax.gps.GPSTracker;

/**
 * Each hardware area keeps its active controller in a field. The fields start null and are filled
 * by onCreate or by the initialize and enable methods, so those must be called before the getters
 * that use them.
 */
public class MyNativeActivity extends NativeActivity {

    /**
     * Set to this activity in onCreate and passed to the controllers that need a Context.
     */
    private Context appContext;
    /**
     * One handler shared by the connection controller, the IDTech and Woosim card readers and the
     * BBPos printer path.
     */
    private MyHandler myHandler;

    static int count;
	
    private DeviceInfo mDeviceInfo;
	private PowerBatteryInfo mPowerBatteryInfo;
    /**
     * Created in onCreate. Each GPS method below delegates to it.
     */
    public GPSTracker gps;
    public String[] cardData = null;
    /**
     * A single array reused by GPSGetLocation: index 0 is latitude, 1 is longitude and 2 is speed.
     * Each call overwrites it, so a caller that keeps an earlier result sees the new values.
     */
    double[] coords = new double[3];
    int result = 0;

    /////////////////////////////////////////////////////
    //						M A I N 					//
    /////////////////////////////////////////////////////
    private MasterControllerInterface mMasterController;
    /**
     * Built once by softKeyboardInitilize during onCreate.
     */
    private SoftKeyboardController mSoftKbController;
	/**
	 * Set only by barcodeReaderInitialize. The barcode methods use it without a null check, so
	 * initialize must succeed first.
	 */
	private BarcodeReaderControllerInterface mActiveBarcodeReader;
    /**
     * Created in onCreate and passed to the Woosim card reader and the Woosim printer, so both
     * work through one connection controller.
     */
    private DeviceConnectionController mDeviceConnectionController;
	/**
	 * Replaced by magReaderEnableReader only when a different reader class is requested. The close
	 * and disable methods allow null; the data getters do not.
	 */
	private MagReaderControllerInterface mActiveCardReader;

    /**
     * Everything that needs the activity as a Context waits for onCreate. The constructor only
     * clears the controller fields.
     */
    public MyNativeActivity()
	{
		mMasterController = null;
		mSoftKbController = null;
        mActiveBarcodeReader = null;
        mDeviceConnectionController = null;
		mActiveCardReader = null;
	}

    /////////////////////////////////////////////////////
    //               M A I N    F U N C T I O N S      //
    /////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first so NativeActivity sets up its window and native side before views are
        // added or controllers are built.
        super.onCreate(savedInstanceState);

        appContext = this;

        mDeviceInfo = new DeviceInfo(appContext);

        myHandler = new MyHandler();
        // The handler is created on the line above because the connection controller takes it in
        // its constructor.
        mDeviceConnectionController = new DeviceConnectionController(appContext, myHandler);

        gps = new GPSTracker(this);
		mPowerBatteryInfo = new PowerBatteryInfo(this);

        // Adds the keyboard view, which needs the window that super.onCreate set up.
        softKeyboardInitilize();
    }

    @Override
	protected void onResume()
	{
		super.onResume();
	}

    /////////////////////////////////////////////////////
    //  M A I N    L Y F E - C Y C L E    F U N C T I O N S
    /////////////////////////////////////////////////////
    public int initializeAndroidLayer( int inConnectionType )
    {
        // Each call builds a new master controller and replaces the old one. The two Wizarhand
        // types return ST_OK at once and leave mMasterController as it was, which is null if none
        // was built before. Any type not listed, unknown values included, gets the generic
        // AndroidMasterController.
        switch (inConnectionType) {

            // connection types that need no master controller
            case Constants.E_HARDWARE_TYPES__WIZARHAND_Q1:
            case Constants.E_HARDWARE_TYPES__WIZARHAND_Q2:
                return Constants.ST_OK;

            case Constants.E_HARDWARE_TYPES__CLOVER_FLEX:
                mMasterController = new CloverMasterController(appContext);
                break;

            case Constants.E_HARDWARE_TYPES__PAX_A920:
                mMasterController = new PaxMasterController(appContext);
                break;

            case Constants.E_HARDWARE_TYPES__MUNBYN_IPDA030:
                mMasterController = new MunbynMasterController(appContext);
                break;

            default:
                mMasterController = new AndroidMasterController(appContext);
                break;
        }
		
		// The controller's own initialize result is returned unchanged to the caller.
		return mMasterController.initialize();
    }
	
    /////////////////////////////////////////////////////
    //  B A R C O D E    R E A D E R    F U N C T I O N S
    /////////////////////////////////////////////////////
	public int barcodeReaderDisableReader()
	{
        // The barcode calls go through the reader barcodeReaderInitialize chose.
        return mActiveBarcodeReader.barcodeReaderDisableReader();
	}
	
	public int barcodeReaderEnableReader()
	{
        return mActiveBarcodeReader.barcodeReaderEnableReader();
	}

	/**
	 * Reads the reader's barcodeReaderGetData. The name differs from the wrapper's, but the value
	 * is passed through as is.
	 */
	public String barcodeReaderGetBarcodeNumber()
	{
        return  mActiveBarcodeReader.barcodeReaderGetData();
	}
	
	public int barcodeReaderGetInput()
	{
        return mActiveBarcodeReader.barcodeReaderGetInput();
	}

	public int barcodeReaderInitialize( int readerType )
	{
        // Types 26 and 27 use the master controller's reader (initializeAndroidLayer must have created
        // it) and return 1. An unknown type returns 45 and keeps any reader created earlier.
        switch (readerType) {

            // Pidion
            case Constants.E_HARDWARE_TYPES__PIDION_BP30:
                mActiveBarcodeReader = new BarcodeController_Pidion(this);
                break;

            // Janam
            case Constants.E_HARDWARE_TYPES__JANAM_XT2:
                mActiveBarcodeReader = new BarcodeController_Janam(this);
                break;

            // scanners handled by the master controller
            case Constants.E_HARDWARE_TYPES__PAX_A920:
            case Constants.E_HARDWARE_TYPES__MUNBYN_IPDA030:
                mActiveBarcodeReader = mMasterController.getBarcodeScannerController();
                return Constants.ST_OK;

            default:
                return Constants.ST_UNKNOWN_PERIPHERAL_MANUFACTURER;
        }

        // Only the Pidion and Janam cases get here, each with a newly built controller. Every such
        // call replaces the previous reader object and runs its setup again, and that setup's
        // result is returned.
        return mActiveBarcodeReader.barcodeReaderInitialize();
	}

    /////////////////////////////////////////////////////
    //  W I Z A R P O S    B A R C O D E    S C R E E N
    /////////////////////////////////////////////////////
    public void wizarPOSBarcodeStart(String[] statusLines)
    {
        // The screen reads its lines back as sStatusLine1 up to sStatusLineN.
        Intent intent = new Intent(appContext, WizarPOSBarcodeActivity.class);
        // For example, {"Ready", "Scan"} puts sStatusLine1 = "Ready" and sStatusLine2 = "Scan". An
        // empty array starts the screen with no lines.
        for (int i = 0; i < statusLines.length; i++)
            intent.putExtra("sStatusLine" + (i + 1), statusLines[i]);
        startActivity(intent);
    }
    /**
     * These four go through static methods of WizarPOSBarcodeActivity, so this class needs no
     * reference to the screen it started.
     */
    public void wizarPOSBarcodeShow() { WizarPOSBarcodeActivity.setShow(); }
    public String wizarPOSBarcodeGetData() { return WizarPOSBarcodeActivity.getBarcodeData(); }
    public boolean wizarPOSBarcodeGetCancel() { return WizarPOSBarcodeActivity.getCancel(); }
    public void wizarPOSBarcodeStop() { WizarPOSBarcodeActivity.setStop(); }

    /////////////////////////////////////////////////////
    //  M A G N E T I C    C A R D    R E A D E R    F U N C T I O N S
    /////////////////////////////////////////////////////

    public int magReaderCloseBluetoothConnection()
    {
        // With no reader ever enabled there is nothing to close, and ST_OK is returned.
        if (mActiveCardReader != null)
            return mActiveCardReader.magReaderCloseBluetoothConnection();

        return Constants.ST_OK;
    }
	
	public void magReaderDisableReader()
	{
        // Does nothing when no reader has been enabled.
        if (mActiveCardReader != null)
            mActiveCardReader.magReaderDisableReader();
	}

	/**
	 * Each case keeps the current controller if it is already of the requested class and builds a
	 * new one otherwise. For example, enabling Janam, then Woosim, then Woosim again builds two
	 * controllers and reuses the second. An unknown type returns
	 * ST_UNKNOWN_PERIPHERAL_MANUFACTURER and keeps whatever reader was active. The case labels mix
	 * hardware-type and external-manufacturer constants, so Java requires all their values to be
	 * distinct.
	 */
	public int magReaderEnableReader( String macAddress, int readerType )
    {
        // Check to see if we have changed reader types or if its already set.
        switch (readerType) {

            // Janam
            case Constants.E_HARDWARE_TYPES__JANAM_XT2:
                // check if we are already running the janam controller
                if (mActiveCardReader != null) {
                    // The instanceof test lets a repeated enable reuse the existing controller
                    // object and its state.
                    if (!(mActiveCardReader instanceof MagReaderController_Janam))
                        mActiveCardReader = new MagReaderController_Janam();
                }
                else
                    mActiveCardReader = new MagReaderController_Janam();
                break;

            // Woosim
            case Constants.E_EXTERNAL_DEVICE_MFGRS__WOOSIM:
                // check if we are already running the woosim controller
                if (mActiveCardReader != null) {
                    // The Woosim reader gets the same connection controller and handler that
                    // onCreate built.
                    if (!(mActiveCardReader instanceof MagReaderController_Woosim))
                        mActiveCardReader = new MagReaderController_Woosim(mDeviceConnectionController, myHandler);
                }
                else
                    mActiveCardReader = new MagReaderController_Woosim(mDeviceConnectionController, myHandler);
                break;

            // Pidion
            case Constants.E_HARDWARE_TYPES__PIDION_BP30:
                // check if we are already running the pidion controller
                if (mActiveCardReader != null) {
                    if (!(mActiveCardReader instanceof MagReaderController_Pidion))
                        mActiveCardReader = new MagReaderController_Pidion(this);
                }
                else
                    mActiveCardReader = new MagReaderController_Pidion(this);
                break;

            // BBPos
            case Constants.E_EXTERNAL_DEVICE_MFGRS__BBPOS:
                // check if we are already running the bbpos controller
                if (mActiveCardReader != null) {
                    // The BBPos reader is built from the context alone.
                    if (!(mActiveCardReader instanceof MagReaderController_BBPos))
                        mActiveCardReader = new MagReaderController_BBPos(appContext);
                }
                else
                    mActiveCardReader = new MagReaderController_BBPos(appContext);
                break;

            // IDTech
            case Constants.E_EXTERNAL_DEVICE_MFGRS__IDTECH:
                // check if we are already running the idtech controller
                if (mActiveCardReader != null) {
                    // The IDTech reader takes the context and the shared handler.
                    if (!(mActiveCardReader instanceof MagReaderController_IDTech))
                        mActiveCardReader = new MagReaderController_IDTech(appContext, myHandler);
                }
                else
                    mActiveCardReader = new MagReaderController_IDTech(appContext, myHandler);
                break;

            default:
                return Constants.ST_UNKNOWN_PERIPHERAL_MANUFACTURER;
        }

        // if we make it to here we should have an active magnetic card reader for processing
        return mActiveCardReader.magReaderEnableReader(macAddress);
    }

    /**
     * Like the swipe getters below, this calls magReaderGetCardData again on every call and needs
     * an enabled reader.
     */
    public int magReaderGetCardDataFormat()
    {
        return mActiveCardReader.magReaderGetCardData().cardDataFormat;
    }

    public int magReaderGetInput()
    {
        return mActiveCardReader.magReaderGetInput();
    }

    public String magReaderGetSwipeExpiryDate()
    {
        String expDate = mActiveCardReader.magReaderGetCardData().mExpiryDate;

        // swap the first two and last two characters of the date
        if (expDate != null && !expDate.isEmpty() && expDate.length() >= 4) {
            // Moves characters 2–3 in front of characters 0–1, for example "2512" becomes "1225".
            // Anything after the fourth character is dropped, so "251299" also becomes "1225".
            // Null, empty or shorter strings are returned unchanged.
            return expDate.substring(2,4)+  expDate.substring(0,2);
        }

        return expDate;
    }

    public byte[] magReaderGetSwipeKSN()
    {
        // The same KSN that magReaderGetSwipeKSNStr returns as text, converted to bytes by
        // Utils.hexToByteArray.
        return Utils.hexToByteArray(mActiveCardReader.magReaderGetCardData().mDUKPT_KSN);
    }


    public String magReaderGetSwipeKSNStr()
    {
        return mActiveCardReader.magReaderGetCardData().mDUKPT_KSN;
    }

    public String magReaderGetSwipeTrackOneStr()
    {
        return mActiveCardReader.magReaderGetCardData().mTrackOne;
    }

    public String magReaderGetSwipeTrackTwoStr()
    {
        return mActiveCardReader.magReaderGetCardData().mTrackTwo;
    }

    public String magReaderGetSwipeFormatIDStr()
    {
        // Returns null every time without touching the card reader, so it works even when no
        // reader is enabled.
        return null;
    }

    public int magReaderGetSwipeTrackOneLength()
    {
        // Both track lengths come from the reader's card data fields, not from measuring the track
        // strings here.
        return mActiveCardReader.magReaderGetCardData().mTrackOneLength;
    }

    public int magReaderGetSwipeTrackTwoLength()
    {
        return mActiveCardReader.magReaderGetCardData().mTrackTwoLength;
    }

    /////////////////////////////////////////////////////
    //     D E V I C E    I N F O    F U N C T I O N S
    /////////////////////////////////////////////////////
    public String deviceInfoGetManufacturerName() { return mDeviceInfo.getDeviceManufacturerName(); }
    public String deviceInfoGetModelNumber() { return mDeviceInfo.getDeviceModelNumber(); }
    public String deviceInfoGetSerialNumber() { return mDeviceInfo.getDeviceSerialNumber(); }

    /////////////////////////////////////////////////////
    //                G P S   F U N C T I O N S
    /////////////////////////////////////////////////////
    public void GPSDisable()
    {
	// The method names on GPSTracker are used exactly as spelled there.
	gps.stopLocationtUpdates();
    }
    
    public void GPSEnable()
    {
    gps.startLocationtUpdates();
    }

    public double[] GPSGetLocation()
    {
	// Returns null when the tracker has no location. Otherwise it returns the shared coords array
	// after filling it.
	Location l = gps.getLocation();
	if (l == null)
	    return null;

	coords[0] = l.getLatitude();
	coords[1] = l.getLongitude();
	// Location.getSpeed gives a float in metres per second, and it is widened to double here.
	coords[2] = l.getSpeed();
	return coords;
    }
    
    public boolean GPSGetStatus()
    {
	return gps.getLocationStatus();
    }

    public void GPSInitialize()
    {
    // Called only for its effect on the tracker. The returned manager is ignored.
    gps.getLocationManager();
    }
    
    public boolean GPSIsAvailable()
    {
	 return gps.getLocationServiceAvailability();
    }

    /////////////////////////////////////////////////////
    //	         P O W E R    &    B A T T E R Y        //
    /////////////////////////////////////////////////////
    public boolean isPowerBatteryOnACCheck() { return mPowerBatteryInfo.isACChargingSource(); }
	public boolean isPowerBatteryOnUSBCheck() { return mPowerBatteryInfo.isUSBChargingSource(); }
	public int getPowerBatteryCharge() { return mPowerBatteryInfo.getBatteryCharge(); }
	public int getPowerBatteryState() { return mPowerBatteryInfo.getBatteryState(); }
	
	/////////////////////////////////////////////////////
    //	       Device Info and Discovery Functions       //
    /////////////////////////////////////////////////////
	public boolean getBluetoothStatus() { return mDeviceConnectionController.getBluetoothAdapterAvailability();  }
    /**
     * Discovery results are read back by index through the address, manufacturer and name getters,
     * all served by the connection controller created in onCreate.
     */
    public void discoverDevices() { mDeviceConnectionController.discoverDevices(); }
	public int getDiscoveredDeviceCount() { return mDeviceConnectionController.getDiscoveredDeviceCount(); }
	public String getDiscoveredDeviceAddress(int deviceIndex)
	{
		return mDeviceConnectionController.getDiscoveredDeviceAddress(deviceIndex);
	}
	
	public int getDiscoveredDeviceManufacturer(int deviceIndex)
	{
		return mDeviceConnectionController.getDiscoveredDeviceManufacturer(deviceIndex);
	}
	
	public String getDiscoveredDeviceName(int deviceIndex)
	{
		return mDeviceConnectionController.getDiscoveredDeviceName(deviceIndex);
	}
	
    /////////////////////////////////////////////////////
    //           P R I N T E R    F U N C T I O N S
    /////////////////////////////////////////////////////
    public void printerClose()
    {
        // Every printer call asks the master controller for its printer controller on each call,
        // so initializeAndroidLayer must have created a master controller first.
        mMasterController.getPrinterController().printerClose();
    }
    public int printerCloseBluetoothConnection()
    {
        return mMasterController.getPrinterController().printerCloseBluetoothConnection();
    }
    public int printerEnable(String macAddress, int printerType)
    {
        switch (printerType) {

            // BBPos
            case Constants.E_EXTERNAL_DEVICE_MFGRS__BBPOS:
            {
                // The BBPos and Woosim cases cast the printer controller to
                // AndroidPrinterController. A master controller that returns another class makes
                // this throw ClassCastException. The sub-controller is created on the same object
                // before printerEnable is called on it.
                AndroidPrinterController printerController = (AndroidPrinterController)mMasterController.getPrinterController();
                printerController.createBBPosController(myHandler);
                return printerController.printerEnable(macAddress);
            }

            // Woosim
            case Constants.E_EXTERNAL_DEVICE_MFGRS__WOOSIM:
            {
                AndroidPrinterController printerController = (AndroidPrinterController)mMasterController.getPrinterController();
                // Gets the shared connection controller, the same one the Woosim card reader uses.
                printerController.createWoosimController(mDeviceConnectionController);
                return printerController.printerEnable(macAddress);
            }

            default:
                // Any other type is used only to choose this branch. Just the address is passed
                // on.
                return mMasterController.getPrinterController().printerEnable(macAddress);
        }
    }
    public int printerFlushPrinterBuffer()
    {
        return mMasterController.getPrinterController().printerFlushPrinterBuffer();
    }
    public int printerFormFeed()
    {
        return mMasterController.getPrinterController().printerFormFeed();
    }
    public int printerGetCharactersPerLine(int printerSetFont)
    {
        return mMasterController.getPrinterController().printerGetCharactersPerLine(printerSetFont);
    }
    public int printerGetStatus()
    {
        return mMasterController.getPrinterController().printerGetStatus();
    }
    public int printerLineFeed(int lineCnt, int orientation, int backmarkUnits)
    {
        return mMasterController.getPrinterController().printerLineFeed(lineCnt,orientation, backmarkUnits);
    }
    public int printerPrintBitmap(int width, int height, int alignment, byte[] bitmap)
    {
        // The caller's order is width, height, alignment, bitmap, but the controller takes the
        // bitmap first. Keep this mapping if either signature changes.
        return mMasterController.getPrinterController().printerPrintBitmap(bitmap, width, height, alignment);
    }

    public int printerPrintText(String text)
    {
        return mMasterController.getPrinterController().printerPrintText(text);
    }
    public int printerSetFont(int printerSetFont)
    {
        return mMasterController.getPrinterController().printerSetFont(printerSetFont);
    }

    /////////////////////////////////////////////////////
    //           P A Y M E N T    F U N C T I O N S
    /////////////////////////////////////////////////////
    public int externalPaymentInitialize(int iPaymentType)
    {
        // This needs a master controller from initializeAndroidLayer. It returns that controller's
        // result code unchanged, and on success starts the activity the payment apps answer to.
        int iResult = mMasterController.initializePaymentController(iPaymentType);
        if (iResult == Constants.ST_OK) startActivity(new Intent(this, ExternalPaymentActivity.class));
        return iResult;
    }
    public int externalPaymentAuthorizeTransaction(int pYear, byte pMonth, byte pDay,
                                       byte pHours, byte pMinutes, byte pSeconds, String pAuthorizationCode,
                                       String pHostDataOne, String pHostDataTwo, String pHostDataThree, String pMerchantID, String pMerchantTerminalID,
                                       String pReferenceNumber, String pTerminalID, String pTerminalTransactionID, String pTraceNumber,
                                       int pCaptureWorkflow, int pTransactionType, int pTenderType, long pGrandTotal, String pCurrencyID,
                                       int pRecordNumber)
    {
        // Copies each parameter into the request field of the matching name. The timestamp arrives
        // as an int year and byte month, day, hours, minutes and seconds.
        ExternalPaymentRequest pr = new ExternalPaymentRequest();
        pr.iYear = pYear;
        pr.bMonth = pMonth;
        pr.bDay = pDay;
        pr.bHours = pHours;
        pr.bMinutes = pMinutes;
        pr.bSeconds = pSeconds;
        pr.sAuthorizationCode = pAuthorizationCode;
        pr.sHostDataOne = pHostDataOne;
        pr.sHostDataTwo = pHostDataTwo;
        pr.sHostDataThree = pHostDataThree;
        pr.sMerchantID = pMerchantID;
        pr.sMerchantTerminalID = pMerchantTerminalID;
        pr.sReferenceNumber = pReferenceNumber;
        pr.sTerminalID = pTerminalID;
        pr.sTerminalTransactionID = pTerminalTransactionID;
        pr.sTraceNumber = pTraceNumber;
        pr.iCaptureWorkflow = pCaptureWorkflow;
        pr.iTransactionType = pTransactionType;
        pr.iTenderType = pTenderType;
        pr.lGrandTotal = pGrandTotal;
        pr.sCurrencyID = pCurrencyID;
        pr.iRecordNumber = pRecordNumber;

        // The payment controller's authorize result is returned directly.
        return mMasterController.getPaymentController().authorizeTransaction(pr);
    }
    public long externalPaymentGetApprovedAmount()
    {
        // Each payment getter fetches getPaymentResponse again on every call, so it reflects
        // whatever response object the controller holds at that moment.
        return mMasterController.getPaymentController().getPaymentResponse().lApprovedAmount;
    }
    public char externalPaymentGetAVSResponseCode()
    {
        return mMasterController.getPaymentController().getPaymentResponse().cAVSResponseCode;
    }
    public char externalPaymentGetCVVResponseCode()
    {
        // The CVV getter reads the cCVV2ResponseCode field.
        return mMasterController.getPaymentController().getPaymentResponse().cCVV2ResponseCode;
    }
    public String externalPaymentGetAccountName()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sAccountName;
    }
    public String externalPaymentGetAccountNumber()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sAccountNumber;
    }
    public String externalPaymentGetAuthorizationCode()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sAuthorizationCode;
    }
    public short externalPaymentGetCardAccountType()
    {
        // The card account type is a 16-bit short field, returned without conversion.
        return mMasterController.getPaymentController().getPaymentResponse().i16CardAccountType;
    }
    public String externalPaymentGetEMVApplicationIdentifier()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sEMVApplicationIdentifier;
    }
    public String externalPaymentGetEMVApplicationName()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sEMVApplicationName;
    }
    public String externalPaymentGetEMVCustomerVerificationResults()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sEMVCustomerVerificationResults;
    }
    public long externalPaymentGetDCCAmount()
    {
        return mMasterController.getPaymentController().getPaymentResponse().lDCCApprovedAmount;
    }
    public String externalPaymentGetDCCCurrencyCode()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sDCCCurrencyCode;
    }
    public double externalPaymentGetDCCExchangeRate()
    {
        return mMasterController.getPaymentController().getPaymentResponse().dDCCExchangeRate;
    }
    public String externalPaymentGetEMVFirstApplicationCryptogram()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sEMVFirstApplicationCryptogram;
    }
    public String externalPaymentGetEMVSecondApplicationCryptogram()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sEMVSecondApplicationCryptogram;
    }
    public String externalPaymentGetEMVTerminalVerifcationResults()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sEMVTerminalVerifcationResults;
    }
    public String externalPaymentGetEMVTransactionStatusInformation()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sEMVTransactionStatusInformation;
    }
    public byte externalPaymentGetPaymentType()
    {
        return mMasterController.getPaymentController().getPaymentResponse().bPaymentType;
    }
    public String externalPaymentGetHostDataOne()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sHostDataOne;
    }
    public String externalPaymentGetHostDataTwo()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sHostDataTwo;
    }
    public String externalPaymentGetHostDataThree()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sHostDataThree;
    }
    public String externalPaymentGetReferenceNumber()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sReferenceNumber;
    }
    public String externalPaymentGetResponseCode()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sResponseCode;
    }
    public String externalPaymentGetResponseMessage()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sResponseMessage;
    }
    public String externalPaymentGetTraceNumber()
    {
        return mMasterController.getPaymentController().getPaymentResponse().sTraceNumber;
    }
    public int externalPaymentGetCardCaptureMethod()
    {
        // The capture method and the result code come from iCardCapturedMethod and
        // iTransactionResultCode, whose names differ from the getters'.
        return mMasterController.getPaymentController().getPaymentResponse().iCardCapturedMethod;
    }
    public int externalPaymentGetResultCode()
    {
        return mMasterController.getPaymentController().getPaymentResponse().iTransactionResultCode;
    }
    public boolean externalPaymentGetSignatureRequired()
    {
        return mMasterController.getPaymentController().getPaymentResponse().bSignatureRequired;
    }
    public boolean externalPaymentGetVerifiedByPin()
    {
        return mMasterController.getPaymentController().getPaymentResponse().bVerifiedByPin;
    }
    public void externalPaymentAppDisable()
    {
        // Disabling maps to the payment controller's externalPaymentAppStop.
        mMasterController.getPaymentController().externalPaymentAppStop();
    }

    /////////////////////////////////////////////////////
    //       S O F T    K E Y B O A R D    F U N C T I O N
    /////////////////////////////////////////////////////
    private void softKeyboardInitilize()
    {
        // Added once at wrap-content size on top of the native content, so later show and hide
        // calls act on this one view.
        mSoftKbController = new SoftKeyboardController(this);
        addContentView(mSoftKbController, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    public void enableSoftKeyboard( int hintNumber)
    {

        // The hint number is passed through unchanged. Its meaning is defined by
        // SoftKeyboardController.
        mSoftKbController.showSoftKeyboard(hintNumber);
    }

    public void disableSoftKeyboard()
    {
        // Hides the same view that enableSoftKeyboard shows. Nothing is removed from the layout.
        mSoftKbController.hideSoftKeyboard();

    }
}
