/*
 * Shared constants for the whole app: error and status codes grouped into numeric blocks by
 * subsystem, magnetic-stripe track lengths and framing characters, intent action and extra names
 * for a broadcast-driven card reader and barcode scanner, Bluetooth name prefixes, and identifiers
 * for payment workflows, capture methods, card networks, hardware types and printer layout. Being
 * interface fields, every one is implicitly public, static and final, so code that implements or
 * references the interface reads them directly and none can be reassigned. Several groups reuse
 * the same small numbers, so a value only means something together with the group it came from.
 */
package com.calmeria.ticket_trax.common;

import android.os.Environment;

public interface Constants
{
/**
 * Negative error results. The barcode timeouts further down reuse these numbers:
 * ERROR_BARCODE_DECODING_TIMEOUT equals ERROR_MSR_READ_TIMEOUT (-6) and ERROR_BARCODE_USE_TIMEOUT
 * equals ERROR_MSR_BAD_DATA (-7). A -6 therefore has to be read together with the device that
 * reported it.
 */
public static final int ERROR_FAILED = -1 ;
public static final int ERROR_NOT_SUPPORTED = -2 ;
public static final int ERROR_NO_RESPONSE = -4 ;
public static final int ERROR_MSR_READ_TIMEOUT = -6 ;
public static final int ERROR_MSR_BAD_DATA = -7 ;
public static final int ERROR_MSR_NO_DATA = -8 ;
public static final int ERROR_MSR_BUSY = -9 ;
public static final int ERROR_MSR_COPY_FAULT = -10 ;
public static final int ERROR_BATTERY_LOW = -5 ;

public static final int ERROR_BARCODE_DECODING_TIMEOUT = -6;
public static final int ERROR_BARCODE_USE_TIMEOUT = -7;

/**
 * Positive status codes, kept apart from the negative ERROR_ values. ST_UNKNOWN is 0 and the
 * general results run up to 50. The subsystem codes that follow sit in their own blocks: 10400s
 * for the magnetic reader, 10600s for the printer, 11600s for the barcode reader, 30600s for the
 * external payment workflow and 31000 for controller start-up.
 */
public static final int ST_OK = 1 ;
public static final int ST_CANCEL = 2 ;
public static final int ST_ERROR = 3 ;
public static final int ST_TIMEOUT = 4 ;
public static final int ST_NOT_FOUND = 32 ;
public static final int ST_NOT_IMPLEMENTED = 35 ;
public static final int ST_DEVICE_NOT_READY = 42 ;
public static final int ST_NO_DATA_AVAILABLE = 43 ;
public static final int ST_UNKNOWN_PERIPHERAL_MANUFACTURER = 45 ;
public static final int ST_UNSUPPORTED_TERMINAL_HARDWARE_TYPE = 50 ;
public static final int ST_UNKNOWN = 0 ;

/**
 * Magnetic reader block runs from 10400 to 10407 and leaves out 10401 and 10402. A new code needs
 * a number that is not already taken in this block.
 */
public static final int ST_MAGREAD_SWIPE_ERROR = 10400;
public static final int ST_MAGREAD_READER_NOT_PRESENT = 10403;
public static final int ST_MAGREAD_CONNECT_FAILED = 10406;
public static final int ST_MAGREAD_BATTERY_LOW = 10404;
public static final int ST_MAGREAD_DRIVER_START_FAILURE = 10405;
public static final int ST_MAGREAD_START_CARD_READ_FAILED  = 10407;

/**
 * The printer codes are not in numeric order; 10610 appears after 10611. Check the whole block for
 * an unused number rather than taking the next one by position.
 */
public static final int ST_PRINTER_OUT_OF_PAPER = 10600;
public static final int ST_PRINTER_ERROR = 10601;
public static final int ST_PRINTER_LOW_BATTERY           =       10604;
public static final int ST_PRINTER_TOO_HOT               =       10608;
public static final int ST_PRINTER_NOT_FOUND             =       10609;
public static final int ST_PRINTER_DOOR_OPEN             =       10611;
public static final int ST_PRINTER_WAITING_FOR_CONNECTION=       10610;
public static final int ST_PRINTER_BUSY                  =       10612;
public static final int ST_PRINTER_FAILED_TO_GET_STATUS              =       10613;
public static final int ST_PRINTER_TRANSIENT_ERROR_ON_GET_STATUS     =      10614;

/**
 * The double underscore is part of each name. These four codes run from 30600 to 30603.
 */
public static final int ST_EXTPAYWFLOW__UNSUPPORTED_WORKFLOW = 30600;
public static final int ST_EXTPAYWFLOW__UNSUPPORTED_TENDER_TYPE = 30601;
public static final int ST_EXTPAYWFLOW__UNSUPPORTED_TRANSACTION_TYPE = 30602;
public static final int ST_EXTPAYWFLOW__PAYMENT_MODULE_NOT_INSTALLED = 30603;

public static final int ST_ANDROID__FAILED_TO_INITIALIZE_CONTROLLER = 31000;

public static final int ST_BARCODE_READER_INITIALIZATION_FAILED = 11601;
public static final int ST_BARCODE_READER_ENABLE_FAILED = 11602;
public static final int ST_BARCODE_READER_DISABLE_FAILED = 11603;

/**
 * The encrypted track 1 length is one more than the cleartext length (80 against 79), while both
 * track 2 lengths are 40.
 */
public static final int SIZE__ISO7813_TRACK_1_ENCRYPTED  = ( 80 );
public static final int SIZE__ISO7813_TRACK_2_ENCRYPTED  = ( 40 );

public static final int   SIZE_ISO7813__TRACK_ONE        = ( 79 );
public static final int   SIZE_ISO7813__TRACK_TWO        = ( 40 );

/**
 * Upper bound of 60 for barcode data, kept next to the track lengths so all fixed sizes are in one
 * place.
 */
public static final int   SIZE__BARCODE_MAX_DATA_LENGTH  = 60;

/**
 * PRODUCT_UNKNOWN is 0, so an int field that has never been assigned already reads as unknown.
 */
public static final int PRODUCT_UNKNOWN = 0 ;
public static final int PRODUCT_WISEPAD = 1 ;
public static final int PRODUCT_WISEPAD_PLUS = 2 ;

/**
 * Track framing characters. A track 1 string is '%', then the format code 'B', then fields
 * separated by '^', then '?'. Track 2 starts with ';' and separates fields with '='. Both tracks
 * end with the same '?'.
 */
public final static char ISO7813_TRACK1_START_SENTINEL  = '%';
public final static char ISO7813_TRACK1_FORMAT_CODE     = 'B'; // track 1 format code
public final static char ISO7813_TRACK1_FS              = '^'; // field separator between major fields
public final static char ISO7813_END_SENTINEL           = '?';
public final static char ISO7813_TRACK2_START_SENTINEL  = ';';
public final static char ISO7813_TRACK2_FS              = '='; // field separator between major fields

/**
 * Card data formats are numbered 1 to 4, so a zero or unset value matches none of them.
 */
public static final int   CARD_DATA_FORMAT__CLEARTEXT                  = (0x00000001);
public static final int   CARD_DATA_FORMAT__IDTECH_SHUTTLE_TDES_ENCRYPTED = (0x00000002);
public static final int   CARD_DATA_FORMAT__BBPOS_WISEPAD_FORMAT_A   = (0x00000003);
public static final int   CARD_DATA_FORMAT__BBPOS_WISEPAD_FORMAT_B   = (0x00000004);

/**
 * These are typed as byte so they can be compared directly with elements of a raw byte buffer.
 * ERROR_CODE_BLANK is zero and the others run from 0x51 to 0x54.
 */
public static final byte  ERROR_CODE_BLANK = (byte) 0x00;
public static final byte  ERROR_CODE_PREAMBLE = (byte) 0x51;
public static final byte  ERROR_CODE_POSTAMBLE = (byte) 0x52;
public static final byte  ERROR_CODE_LRC = (byte) 0x53;
public static final byte  ERROR_CODE_PARITY = (byte) 0x54;

/**
 * Intent actions for the magnetic stripe reader service. Android matches actions as exact strings,
 * so one wrong character means no receiver or sender pairs up. The REQUEST_SUCCESS,
 * REQUEST_FAILED, DECODING_DATA and READING_TIMEOUT actions are the callback side of the request
 * actions.
 */
public static final String ACTION_MSR_OPEN               = "kr.co.bluebird.android.bbapi.action.MSR_OPEN";
public static final String ACTION_MSR_CLOSE              = "kr.co.bluebird.android.bbapi.action.MSR_CLOSE";
public static final String ACTION_MSR_READ               = "kr.co.bluebird.android.bbapi.action.MSR_READ";
public static final String ACTION_MSR_SET_READING_TIMEOUT = "kr.co.bluebird.android.bbapi.action.MSR_SET_READING_TIMEOUT";
public static final String ACTION_MSR_GET_READING_TIMEOUT = "kr.co.bluebird.android.bbapi.action.MSR_GET_READING_TIMEOUT";
public static final String ACTION_MSR_CALLBACK_REQUEST_SUCCESS = "kr.co.bluebird.android.bbapi.action.MSR_CALLBACK_REQUEST_SUCCESS";
public static final String ACTION_MSR_CALLBACK_REQUEST_FAILED = "kr.co.bluebird.android.bbapi.action.MSR_CALLBACK_REQUEST_FAILED";
public static final String ACTION_MSR_CALLBACK_DECODING_DATA = "kr.co.bluebird.android.bbapi.action.MSR_CALLBACK_DECODING_DATA";
public static final String ACTION_MSR_CALLBACK_READING_TIMEOUT = "kr.co.bluebird.android.bbapi.action.MSR_CALLBACK_READING_TIMEOUT";

public static final String ACTION_CONNECTOR_START = "kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_START";

/**
 * Barcode reader actions, built the same way as the reader actions above.
 */
public static final String ACTION_BARCODE_OPEN                   = "kr.co.bluebird.android.bbapi.action.BARCODE_OPEN";
public static final String ACTION_BARCODE_CLOSE                  = "kr.co.bluebird.android.bbapi.action.BARCODE_CLOSE";
public static final String ACTION_BARCODE_SET_TRIGGER            = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_TRIGGER";
public static final String ACTION_BARCODE_SET_PARAMETER          = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_PARAMETER";

public static final String ACTION_BARCODE_GET_PARAMETER          = "kr.co.bluebird.android.bbapi.action.BARCODE_GET_PARAMETER";
public static final String ACTION_BARCODE_CALLBACK_REQUEST_SUCCESS = "kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS";
public static final String ACTION_BARCODE_CALLBACK_REQUEST_FAILED = "kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED";
public static final String ACTION_BARCODE_CALLBACK_DECODING_DATA = "kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA";
public static final String ACTION_BARCODE_CALLBACK_PARAMETER     = "kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_PARAMETER";
/**
 * This action and the one after it use a shorter package prefix than their neighbours. Copy them
 * exactly as written rather than rebuilding them from a shared prefix.
 */
public static final String ACTION_BARCODE_CALLBACK_GET_STATUS    = "kr.co.bluebird.android.action.BARCODE_CALLBACK_GET_STATUS";
public static final String ACTION_BARCODE_GET_STATUS = "kr.co.bluebird.android.action.BARCODE_GET_STATUS";
public static final String ACTION_BARCODE_SET_DEFAULT_PROFILE    = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_DEFAULT_PROFILE";
public static final String ACTION_BARCODE_CALLBACK_DEFAULT_PROFILE_SETTING_COMPLETE = "kr.co.bluebird.android.bbapi.action.BARCODE_DEFAULT_PROFILE_SETTING_COMPLETE";
public static final String ACTION_BARCODE_SETTING_CHANGED        = "kr.co.bluebird.android.bbapi.action.BARCODE_SETTING_CHANGED";

/**
 * Extra keys used in the intents above. Each track extra holds one track, numbered 1 to 3.
 */
public static final String EXTRA_INT_DATA2                  = "EXTRA_INT_DATA2";
public static final String EXTRA_INT_DATA3                  = "EXTRA_INT_DATA3";
public static final String EXTRA_STR_DATA1                  = "EXTRA_STR_DATA1";

public static final String EXTRA_MSR_TRACK1_DATA            = "EXTRA_MSR_TRACK1_DATA";
public static final String EXTRA_MSR_TRACK2_DATA            = "EXTRA_MSR_TRACK2_DATA";
public static final String EXTRA_MSR_TRACK3_DATA            = "EXTRA_MSR_TRACK3_DATA";

public static final String EXTRA_BARCODE_DECODING_DATA      = "EXTRA_BARCODE_DECODING_DATA";

/**
 * Barcode actions whose names carry the MDM prefix; they are kept separate from the regular
 * barcode actions.
 */
public static final String ACTION_MDM_BARCODE_SET_SYMBOLOGY      = "kr.co.bluebird.android.bbapi.action.MDM_BARCODE_SET_SYMBOLOGY";
public static final String ACTION_MDM_BARCODE_SET_DEFAULT        = "kr.co.bluebird.android.bbapi.action.MDM_BARCODE_SET_DEFAULT";
public static final String ACTION_MDM_BARCODE_SET_MODE           = "kr.co.bluebird.android.bbapi.action.MDM_BARCODE_SET_MODE";

/**
 * Request identifiers stepping by ten, from 10 to 80.
 */
public static final int    VALUE_MSR_OPEN                = 10;
public static final int    VALUE_MSR_CLOSE               = 20;
public static final int    VALUE_MSR_READ                = 30;
public static final int    VALUE_MSR_SET_TIMEOUT         = 40;
public static final int    VALUE_BARCODE_OPEN            = 50;
public static final int    VALUE_BARCODE_CLOSE           = 60;
public static final int    VALUE_BARCODE_SET_DEFAULT     = 70;
public static final int    VALUE_BARCODE_SET_TRIGGER     = 80;
/**
 * VALUE_BARCODE_BEAM_ON is 0, outside the step-of-ten sequence, so it equals an int that was never
 * set.
 */
public static final int    VALUE_BARCODE_BEAM_ON         = 0;
    /**
     * Printer connection timing in the same thousands form as the barcode timeouts marked in
     * seconds below: 60 * 1000 = 60000 for the timeout and 1 * 1000 = 1000 for the interval.
     */
    public static final String PRINTER_FILENAME              = "CBTPRINTER";
    public static final int    PRINTER_CONNECTION_TIMEOUT    =   60*1000;
    public static final int    PRINTER_CONNECTION_INTERVAL   =    1*1000;
    /**
     * Status queries are limited to 10 requests, with a wait of 10 * 1000 = 10000.
     */
    public static final int    PRINTER_QUERY_SATUS_REQUEST_NUM     = 10;
    public static final int    PRINTER_STATUS_QUERY_WAIT_TIME       = (10 * 1000);

    /**
     * The magnetic reader uses the same 60000 timeout and 1000 interval as the printer.
     */
    public static final String MAGREADER_FILENAME                = "MAGREADER";
    public static final int    MAGREADER_CONNECTION_TIMEOUT      =   60*1000;
    public static final int    MAGREADER_CONNECTION_INTERVAL     =    1*1000;

    /**
     * MyBroadCastReceiver.setDevices takes an array like these. It keeps any discovered device
     * whose name starts with one of the entries, so each entry is a prefix, not a full name. A
     * short entry matches every device name that begins with it.
     */
    public static final String[] MAGREADER_DEVICE_NAMES  = { "WisePad", "WP",    "MPOS" };
    public static final String[] PRINTER_DEVICE_NAMES  = { "BTPTR",   "SIMPLYP", "WOOSIM"  };

    /**
     * Tender types 0 to 2, where 0 means none.
     */
    public static final int      TNDRTYPE_NONE   = 0;
    public static final int      TNDRTYPE_CREDIT = 1;
    public static final int      TNDRTYPE_DEBIT  = 2;

/**
 * Set once, when the interface is first initialised, by joining the external storage directory
 * with a fixed relative path. It has no final keyword but is still implicitly final. The trailing
 * '/' lets a file name be appended straight on.
 */
public static String STORAGE_FOLDER = Environment.getExternalStorageDirectory() +
    "/Program Files/Datatrax/Data/";
    /** Types for external payment devices **/
    public static final int TYPE_MAGREADER = 1;
    /**
     * Device type codes: 1 for the magnetic reader, 2 for the printer.
     */
    public static final int TYPE_PRINTER   = 2;

    /**
     * Transaction type codes are not consecutive (1, 2, 6, 8).
     */
    public static final int TRXTYPE_PURCHASE          = 1;
    public static final int TRXTYPE_RETURN            = 2;
    public static final int TRXTYPE_VOID              = 8;
    /**
     * TRXTYPE_VOID is 8, while VOID_TRANSACTION at the end of the file is 2. The two numbering
     * schemes must not be mixed.
     */
    public static final int TRXTYPE_QUICKSALE_RETURN  = 6;

    public static final String APP_NOT_INSTALLED  =      "VPI Link Application not installed." ;

/**
 * Result field keys. Lookups use the string value, not the constant's name; for example,
 * LINK_HOST_CODE is "RESPONSE_ERR".
 */
public static final String LINK_STATUS        =      "STATUS" ;
public static final String LINK_HOST_STATUS   =      "RESPONSE_STATUS" ;
public static final String LINK_HOST_CODE     =      "RESPONSE_ERR" ;
public static final String LINK_HOST_MSG      =      "RESPONSE_MSG" ;
public static final String LINK_CARD_ID       =      "CARD_AID" ;
public static final String LINK_AUTH_NUMBER   =      "AUTH_NUMBER" ;
public static final String LINK_REF_NUMBER    =      "REF_NUMBER" ;
public static final String LINK_TRACE_NUMBER  =      "TRACE_NUMBER" ;
public static final String LINK_CVM           =      "CVM" ;
public static final String LINK_TVR           =      "TVR" ;
public static final String LINK_CARD_APP_NAME =      "CARD_APP_NAME" ;
public static final String LINK_CARD_METHOD   =      "CARD_METHOD" ;
public static final String LINK_PIN_ENTRY     =      "PIN_ENTRY" ;
public static final String LINK_SIGN          =      "SIGNATURE" ;
public static final String LINK_APP_CRYPTOGRAM =     "APP_CRYPTOGRAM" ;

    // APPLICATION WORKFLOW TYPES.
    //
    public static final int PAYCARD_CAPTURE_WORKFLOW__NOT_SET = 0;
    /**
     * Workflow identifiers run from 0 to 9, and 0 means not set, which is also the default of an
     * unassigned int.
     */
    public static final int PAYCARD_CAPTURE_WORKFLOW__DATATRAX = 1;
    public static final int PAYCARD_CAPTURE_WORKFLOW__TENERUM  = 2;

/**
 * These continue the workflow numbering from 3 to 9 without gaps.
 */
public static final int             PAYCARD_CAPTURE_WORKFLOW__CHARGE_ANYWHERE    = 3;
public static final int             PAYCARD_CAPTURE_WORKFLOW__CLOVER             = 4;
public static final int             PAYCARD_CAPTURE_WORKFLOW__VERITAS_PAY_VPI    = 5;
public static final int             PAYCARD_CAPTURE_WORKFLOW__PAX_NORTH_AMERICA  = 6;
public static final int             PAYCARD_CAPTURE_WORKFLOW__PAYWORKS           = 7;
public static final int             PAYCARD_CAPTURE_WORKFLOW__VALITOR            = 8;
public static final int             PAYCARD_CAPTURE_WORKFLOW__MYPOS              = 9;

    /**
     * Capture methods 0 to 6. The contactless and fallback entries record whether chip data or
     * stripe data was used.
     */
    public static final int PAYCARD_CAPTURE_METHOD__NONE = 0;
    public static final int PAYCARD_CAPTURE_METHOD__MANUALY_KEYED = 1;
    public static final int PAYCARD_CAPTURE_METHOD__SWIPED = 2;
    public static final int PAYCARD_CAPTURE_METHOD__EMV_CONTACT = 3;
    public static final int PAYCARD_CAPTURE_METHOD__EMV_CONTACTLESS__ICC = 4;
    public static final int PAYCARD_CAPTURE_METHOD__EMV_CONTACTLESS__MAGSTRIPE = 5;
    public static final int PAYCARD_CAPTURE_METHOD__EMV_FALLBACK__MAGSTRIPE = 6;

    /**
     * This value is a key-like string, not a package identifier; the package-style identifier is
     * in VPI_PACKAGE_NAME below.
     */
    public static final String  PACKAGE_NAME  = "PREF_PACK_NAME";


    // PAYMENT CARD NETWORK VENDOR IDENTIFIERS.
    //
    public static final int CARD_SCHEME_VISA            = 10000;
    /**
     * Card network identifiers form one unbroken run from 10000 to 10011. The parentheses around
     * the later values do not change them.
     */
    public static final int CARD_SCHEME_MASTERCARD      = 10001;
    public static final int CARD_SCHEME_AMEX            = 10002;
    public static final int CARD_SCHEME_DISCOVER        = 10003;
    public static final int CARD_SCHEME_DINERS          = 10004;
    public static final int CARD_SCHEME_JCB             = 10005;
    public static final int CARD_SCHEME_SEARS           = (10006);
    public static final int CARD_SCHEME_CARTE_BLANCHE   = (10007);
    public static final int CARD_SCHEME_CHINA_UNION_PAY = (10008);
    public static final int CARD_SCHEME_MAESTRO         = (10009);
    public static final int CARD_SCHEME_INTERAC         = (10010);
    public static final int CARD_SCHEME_LASER           = (10011);


/**
 * A single int request code with no other constants in its group.
 */
public static final int REQUEST_TRANSACTION = 202;

/**
 * Battery level scale, 0 to 3. BATTERY_LOW here is 2, which is unrelated to ERROR_BATTERY_LOW (-5)
 * and ST_MAGREAD_BATTERY_LOW (10404).
 */
public static final int             BATTERY_UNKNOWN                         = 0;
public static final int             BATTERY_NORMAL                          = 1;
public static final int             BATTERY_LOW                                     = 2;
public static final int             BATTERY_CRITICALLY_LOW  = 3;

/**
 * Battery state is a separate 0 to 3 scale that reuses the level numbers, so BATTERY_LOW and
 * BATTERY_STATE_DISCHARGING are both 2.
 */
public static final int             BATTERY_STATE_UNKNOWN                   = 0;
public static final int             BATTERY_STATE_CHARGED                   = 1;
public static final int             BATTERY_STATE_DISCHARGING               = 2;
public static final int             BATTERY_STATE_CHARGING                  = 3;

/**
 * A package name and an intent action, which are separate strings; both have to match the
 * installed app exactly.
 */
public static final String VPI_PACKAGE_NAME  = "com.veritaspay.payments.mobilepaymentapi";
public static final String VPI_INTENT_ACTION = "com.veritaspay.payments.mobilepaymentapi.TRANSACT";

/**
 * Hardware type codes in hex. 0x13, 0x14 and 0x16 are not assigned.
 */
public static final int             E_HARDWARE_TYPES__ANDROID_DEVICE        = 0x00000011; // 17
public static final int             E_HARDWARE_TYPES__PIDION_BP30            = 0x00000012; // 18
public static final int             E_HARDWARE_TYPES__JANAM_XT2             = 0x00000015; // 21
public static final int             E_HARDWARE_TYPES__WIZARHAND_Q1          = 0x00000017; // 23
public static final int             E_HARDWARE_TYPES__WIZARHAND_Q2          = 0x00000018; // 24
public static final int             E_HARDWARE_TYPES__CLOVER_FLEX   = 0x00000019; // 25
public static final int             E_HARDWARE_TYPES__PAX_A920              = 0x0000001A; // 26
public static final int             E_HARDWARE_TYPES__MUNBYN_IPDA030	= 0x0000001B; // 27


    /**
     * External device manufacturers 0 to 4, where NONE is 0.
     */
    public static final int E_EXTERNAL_DEVICE_MFGRS__NONE = 0;
    public static final int E_EXTERNAL_DEVICE_MFGRS__BBPOS = 1;
    public static final int E_EXTERNAL_DEVICE_MFGRS__WOOSIM = 2;
    public static final int E_EXTERNAL_DEVICE_MFGRS__IDTECH = 3;
    public static final int E_EXTERNAL_DEVICE_MFGRS__BLUEBIRD = 4;

    /**
     * Alignment values start at 1, so 0 is not a valid alignment.
     */
    public final static int             E_RES_TXT_ALIGN__LEFT_JUSTIFIED = 1;
    public final static int             E_RES_TXT_ALIGN__CENTERED       = 2;
    public final static int             E_RES_TXT_ALIGN__RIGHT_JUSTIFIED = 3;



    /**
     * Font scale ids 1 to 4, with no zero entry.
     */
    public final static int             PRINTER_FONT_SCALE_ID_1 = 1;
    public final static int             PRINTER_FONT_SCALE_ID_2 = 2;
    public final static int             PRINTER_FONT_SCALE_ID_3 = 3;
    public final static int             PRINTER_FONT_SCALE_ID_4 = 4;


/**
 * Both timeouts are in milliseconds, as the trailing notes in seconds confirm.
 */
public static final int    BARCODEACTIVITY_IMAGER_LIGHT_TIMEOUT = 13 * 1000; // 13 S
public static final int    BARCODEACTIVITY_CAMERA_LIGHT_TIMEOUT = 30 * 1000; // 30 S

public static final String PIDION_SERIALNUM_SIGNATURE__BP30 = "BP30";
public static final String PIDION_SERIALNUM_SIGNATURE__BM180 = "M180";

/**
 * Result codes 1, 3 and 4 are defined and 2 is not. A switch over these should keep a default
 * branch.
 */
public static final int E_TRX_RESULTCODE__APPROVED                  = 0x00000001;

public static final int E_TRX_RESULTCODE__DECLINED                  = 0x00000003;
public static final int E_TRX_RESULTCODE__NOT_COMPLETED             = 0x00000004;

public static final int              E_SOFTKEYBOARD_TYPE_NUMERIC         = 0x00000001; // 1
public static final int              E_SOFTKEYBOARD_TYPE_ALPHANUMERIC    = 0x00000002; // 2

    /**
     * 24*60*60*1000 = 86,400,000 ms, which is one day. The product is computed in int and stays
     * below Integer.MAX_VALUE (2,147,483,647) before it is widened to long. COUNT_INTERVAL is 20,
     * with no unit stated.
     */
    public static final long BARCODEACTIVITY_TIME_FUTURE = 24*60*60*1000;
    public static final long BARCODEACTIVITY_COUNT_INTERVAL = 20;


    /**
     * These are boxed Integer values. == between two Integer objects compares references, so use
     * equals or unbox before comparing.
     */
    public static final  Integer PURCHASE_TRANSACTION                   = 1;
    public static final  Integer VOID_TRANSACTION                       = 2;
}
