/*
 * Shows a barcode capture screen on WizarPOS devices and passes the result to other code through
 * static fields. onCreate reads numbered status lines from the intent extras, builds the scan
 * parameters and starts a countdown timer. Each tick of that timer runs a small state machine: it
 * waits for setShow, shows the scan or type layout, then keeps checking for a stop request, a
 * screen switch or a light timeout. In scan mode the scan service is bound through AidlController,
 * and serviceConnected starts a scan on a worker thread that writes sBarcodeData. In type mode
 * dispatchKeyEvent builds the text from key presses, and setStop ends the activity.
 */
package com.calmeria.ticket_trax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudpos.scanserver.aidl.IScanCallBack;
import com.cloudpos.scanserver.aidl.IScanService;
import com.cloudpos.scanserver.aidl.ScanParameter;
import com.cloudpos.scanserver.aidl.ScanResult;
import com.calmeria.ticket_trax.aidlcontrol.AidlController;
import com.calmeria.ticket_trax.aidlcontrol.IAIDLListener;
import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.common.DeviceInfo;
import com.calmeria.ticket_trax.common.Utils;
import com.calmeria.ticket_trax.common.WizarPOSDeviceUtils;

public class WizarPOSBarcodeActivity extends Activity implements IAIDLListener {
    private final static String TAG = "WizarPOSBarcodeActivity";

    /**
     * Set by setShow; the timer stays in its start state until this is true. Like the other static
     * flags, it outlives an instance, so onCreate resets it.
     */
    private static boolean bShow;
    /**
     * True for camera scanning, false for typed entry. It picks which layout the timer shows, and
     * while it is true dispatchKeyEvent swallows every key.
     */
    private static boolean bScanMode;
    /**
     * Set by either cancel button or the Escape key. Once it is true, the Type, Scan and light
     * buttons do nothing.
     */
    private static boolean bCancel;
    /**
     * Set by setStop; the timer's check state finishes the activity when it sees this flag.
     */
    private static boolean bStop;
    /**
     * Result returned by getBarcodeData. It stays empty until a scan or a typed entry succeeds,
     * and it is written both from the scan thread or callback and from the UI thread.
     */
    private static String sBarcodeData;

    /**
     * Raised by the Type and Scan buttons so the timer's check state moves to the matching show
     * state. startScanService and startTypeService lower it again.
     */
    private boolean bSwicthScreen;

    /**
     * Tracks whether the light is on. On one model, beginScan also sets it so that scan restart
     * timing begins.
     */
    private static boolean bFlashLight;

    private ScanParameter parameter;
    /**
     * Countdown value, in milliseconds remaining, at which light or scan timing started. A value
     * of 0 means no timing is running.
     */
    private long lTickStart = 0;

    private Button btnType;
    private Button btnTypeCancel;
    private Button btnScan;
    private Button btnScanCancel;
    private Button btnLight;

    private RelativeLayout lScanScreenLayout;
    private RelativeLayout lTypeScreenLayout;
    private RelativeLayout lTypeLayout;

    private TextView tBarcodeNumber;

    /**
     * Characters typed on the type screen; Enter or the OK button copies them to sBarcodeData.
     */
    private String sTypedData;

    private BarcodeActivityTimer oBarcodeActivityTimer;

    private InputMethodManager oInputManager;

    private IAIDLListener listener;
    /**
     * Connection received in serviceConnected, kept so onDestroy can unbind it.
     */
    private ServiceConnection scanConn;
    private IScanService scanService = null;

    /**
     * States for the timer's onTick; each tick handles one state and chooses the next.
     */
    private enum BarcodeActivityProcessingState {
        STATE_BARCODE_ACTIVITY_START_BARCODE_SERVICE,
        STATE_BARCODE_ACTIVITY_SHOW_SCAN_SCREEN,
        STATE_BARCODE_ACTIVITY_SHOW_TYPE_SCREEN,
        STATE_BARCODE_ACTIVITY_CHECK_STOP_ACTIVITY,
        STATE_BARCODE_ACTIVITY_INIT_CHECK_LIGHT,
        STATE_BARCODE_ACTIVITY_CHECK_LIGHT_TIMEOUT
    }

    private static final int KEYCODE_SIDE_SCAN_BUTTON = 229; // hardware scan button
    private static final int KEYCODE_FRONT_SCAN_BUTTON = 232;   // hardware scan button
    private DeviceInfo deviceInfo;
    private Context context;

    /**
     * One entry per status line passed in. Each entry ends in a two-digit line number that
     * dispRenderText splits off.
     */
    private String[] strRenderData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizarpos_barcode_activity);
        context = this;
        deviceInfo = new DeviceInfo(context);
        parameter = new ScanParameter();
        setScanParameters();

        oInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        lScanScreenLayout = (RelativeLayout) findViewById(R.id.lScanScreenLayout);
        lTypeScreenLayout = (RelativeLayout) findViewById(R.id.lTypeScreenLayout);
        lTypeLayout = (RelativeLayout) findViewById(R.id.lTypedLayout);
        tBarcodeNumber = (TextView) findViewById(R.id.tBarcodeNumber);
        btnType = (Button) findViewById(R.id.btnType);
        btnScanCancel = (Button) findViewById(R.id.btnScanCancel);
        btnScan = (Button) findViewById(R.id.btnScan);
        btnTypeCancel = (Button) findViewById(R.id.btnTypeCancel);
        btnLight = (Button) findViewById(R.id.btnCameraLight);

        listener = this;

        // The light button is made visible only on this model; on other models it keeps the
        // visibility set in the layout.
        if (deviceInfo.getDeviceModelNumber().contains("WIZARHAND_Q1")) {
            btnLight.setVisibility(View.VISIBLE);
        }

        //get parameters passed in
        Bundle loBundle = getIntent().getExtras();
        // The number of extras sets the array size, and keys are read as sStatusLine1 to
        // sStatusLineN. For example, three extras fill indices 0 to 2 from sStatusLine1 to
        // sStatusLine3, and a key that is absent stores null.
        int liBundleSize = loBundle.size();

        strRenderData = new String[liBundleSize];

        int liCount;
        for (liCount = 0; liCount < liBundleSize; liCount++) {
            String lsKey = "sStatusLine".concat(Integer.toString(liCount + 1));

            String lsData = loBundle.getString(lsKey);
            strRenderData[liCount] = lsData;
        }

        // bFlashLight is static and still holds its value from an earlier instance here, so the
        // caption follows that value before the flag is reset to false below.
        if (bFlashLight) {
            setButtonLightCaption(true);
        } else {
            setButtonLightCaption(false);
        }

        bScanMode = true;
        bCancel = false;
        bStop = false;
        bShow = false;
        bSwicthScreen = false;
        bFlashLight = false;
        sBarcodeData = "";
        sTypedData = "";

        // Button handlers only set flags, and every layout change happens in this timer's ticks.
        oBarcodeActivityTimer = new BarcodeActivityTimer(Constants.BARCODEACTIVITY_TIME_FUTURE, Constants.BARCODEACTIVITY_COUNT_INTERVAL) {
            BarcodeActivityProcessingState baState = BarcodeActivityProcessingState.STATE_BARCODE_ACTIVITY_START_BARCODE_SERVICE;
            @Override
            public void onTick(long millisUntilFinished) {
                switch (baState) {
                    case STATE_BARCODE_ACTIVITY_START_BARCODE_SERVICE:
                        if (bShow) {
                            if (!bScanMode) baState = BarcodeActivityProcessingState.STATE_BARCODE_ACTIVITY_SHOW_TYPE_SCREEN;
                            else baState = BarcodeActivityProcessingState.STATE_BARCODE_ACTIVITY_SHOW_SCAN_SCREEN;
                        }
                        break;

                    case STATE_BARCODE_ACTIVITY_SHOW_TYPE_SCREEN:
                        if (lScanScreenLayout.isShown()) lScanScreenLayout.setVisibility(View.INVISIBLE);
                        if (!lTypeScreenLayout.isShown()) {
                            lTypeScreenLayout.setVisibility(View.VISIBLE);
                            startTypeService();
                        }
                        baState = BarcodeActivityProcessingState.STATE_BARCODE_ACTIVITY_CHECK_STOP_ACTIVITY;
                        break;

                    case STATE_BARCODE_ACTIVITY_SHOW_SCAN_SCREEN:
                        if (lTypeScreenLayout.isShown()) {
                            oInputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            lTypeScreenLayout.setVisibility(View.INVISIBLE);
                        }
                        if (lTypeLayout.isShown())
                            lTypeLayout.setVisibility(View.INVISIBLE);
                        if (!lScanScreenLayout.isShown()) {
                            lScanScreenLayout.setVisibility(View.VISIBLE);
                            startScanService();
                        }
                        baState = BarcodeActivityProcessingState.STATE_BARCODE_ACTIVITY_CHECK_STOP_ACTIVITY;
                        break;

                    case STATE_BARCODE_ACTIVITY_CHECK_STOP_ACTIVITY:
                        if (bStop) stopActivity();
                            else {
                                if (bSwicthScreen) {
                                       if (!bScanMode) baState = BarcodeActivityProcessingState.STATE_BARCODE_ACTIVITY_SHOW_TYPE_SCREEN;
                                       else baState = BarcodeActivityProcessingState.STATE_BARCODE_ACTIVITY_SHOW_SCAN_SCREEN;
                                    }
                                else {
                                    // With no timing running the next state may record a start
                                    // tick; otherwise it checks how long the current timing has
                                    // run.
                                    if (lTickStart == 0) baState = BarcodeActivityProcessingState.STATE_BARCODE_ACTIVITY_INIT_CHECK_LIGHT;
                                    else baState = BarcodeActivityProcessingState.STATE_BARCODE_ACTIVITY_CHECK_LIGHT_TIMEOUT;
                                }
                            }
                        break;

                    case STATE_BARCODE_ACTIVITY_INIT_CHECK_LIGHT:
                        if (bFlashLight)  {
                            // millisUntilFinished counts down, so storing it lets the timeout
                            // state compute elapsed time as start minus current.
                            lTickStart = millisUntilFinished;
                        }
                        baState = BarcodeActivityProcessingState.STATE_BARCODE_ACTIVITY_CHECK_STOP_ACTIVITY;
                        break;

                    case STATE_BARCODE_ACTIVITY_CHECK_LIGHT_TIMEOUT:
                        // Check time if enabled and turn off if it is time
                        if (deviceInfo.getDeviceModelNumber().contains("WIZARHAND_Q1")) {
                            // Turn off the light 30 seconds after it was turned on
                            if (lTickStart - millisUntilFinished >= Constants.BARCODEACTIVITY_CAMERA_LIGHT_TIMEOUT) {
                                // For example, timing that started at 100000 ms remaining gives a
                                // difference of 30000 at 70000 ms remaining. Once the difference
                                // reaches the timeout constant, manageCameraLight toggles the
                                // light and the timing is cleared.
                                manageCameraLight();
                                lTickStart = 0;
                            }
                        }
                        // This check matches model names containing a space, while the light check
                        // above matches an underscore, so the model string decides which timeout
                        // applies.
                        if (deviceInfo.getDeviceModelNumber().contains("WIZARHAND Q1")) {
                            // case Q1: restart scanning 13 seconds after the scan was started
                            if (lTickStart - millisUntilFinished >= Constants.BARCODEACTIVITY_IMAGER_LIGHT_TIMEOUT) {
                                // On this model beginScan sets bFlashLight again, so the next INIT
                                // state records a new start tick and the scan restarts after each
                                // interval.
                                beginScan();
                                lTickStart = 0;
                             }
                            }
                        // Every state except the start state returns here, so each tick keeps
                        // polling the stop and switch flags.
                        baState = BarcodeActivityProcessingState.STATE_BARCODE_ACTIVITY_CHECK_STOP_ACTIVITY;
                        break;
                    }
                }

                @Override
                public void onFinish() {
                }
        };
        oBarcodeActivityTimer.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // restarts the scan that onPause ended; the first scan starts once the service binds
        if (scanService != null) beginScan();
    }

    /**
     * Only requests the bind through AidlController; the scan begins when serviceConnected
     * receives the service.
     */
    private void startScanService() {
        AidlController.getInstance().startScanService(context, this);
        dispRenderText();
        bSwicthScreen = false;
    }

    /**
     * toggleSoftInput toggles the keyboard, so the scan screen state calls it again to hide the
     * keyboard when it leaves the type screen.
     */
    private void startTypeService() {
        oInputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        dispRenderText();
        bSwicthScreen = false;
    }

    /**
     * On the model named with a space, or in type mode, each status line fills a TextView on the
     * current screen. In scan mode on other models, the lines become the scanner's overlay tip
     * text instead.
     */
    private void dispRenderText() {
        // set render text
        if (deviceInfo.getDeviceModelNumber().contains("WIZARHAND Q1") || !bScanMode) {
            for (int i = 0; i < strRenderData.length; i++) {
                // For example, "Gate A03" gives the label "Gate A" and line number 3, which
                // matches the view tagged "1" because the tag is the number minus 2.
                String lsKey = strRenderData[i].substring(0, strRenderData[i].length() - 2);
                int liTag=Integer.parseInt(strRenderData[i].substring(strRenderData[i].length() - 2, strRenderData[i].length()));

                RelativeLayout lLayout;
                if (bScanMode) lLayout = lScanScreenLayout;
                else lLayout = lTypeScreenLayout;

                String strTag = Integer.toString(liTag - 2);

                for (int j = 0; j < lLayout.getChildCount(); j++) {
                    // Every child of the layout is cast to TextView, so these layouts hold only
                    // TextViews; children without a tag are skipped.
                    TextView textView = (TextView) lLayout.getChildAt(j);
                    String tag = (String) textView.getTag();
                    if (tag == null) continue;
                    if (tag.equals(strTag)) textView.setText(lsKey);
                }
            }
        }

        if (!deviceInfo.getDeviceModelNumber().contains("WIZARHAND Q1") && bScanMode) {
            String lsKeys = new String();
            for (int i = 0; i < strRenderData.length; i++) {
                // For example, "Gate 01" and "Note 00" produce the tip text "Gate " plus a
                // newline, because lines numbered 00 are left out.
                if(Integer.parseInt(strRenderData[i].substring(strRenderData[i].length() - 2, strRenderData[i].length())) != 0)    //only add lines with a non-zero line number
                    lsKeys += strRenderData[i].substring(0, strRenderData[i].length() - 2) + "\n";
            }
            //set fixed sTipText
            parameter.set("scan_tip_text", lsKeys);
            // These keys go into the shared parameter object that the next scanBarcode call sends
            // to the service.
            parameter.set("scan_tip_textSize", 18);
            parameter.set("scan_tip_textMargin", 200);

        }
    }

    /**
     * Runs on the thread started by beginScan. On the model named with a space, startScan returns
     * at once and results arrive through the callback; otherwise scanBarcode blocks until the
     * service returns a result.
     */
    public void scanBarcode() {
        if(deviceInfo.getDeviceModelNumber().contains("WIZARHAND Q1")){
            try {
                scanService.startScan(parameter, new IScanCallBack.Stub() {

                    @Override
                    public void foundBarcode(ScanResult scanResult) throws RemoteException {
                        // A result code of -3 stops the scan. Code 1 stores the text with every
                        // character other than ASCII letters and digits removed, so "AB-12 3"
                        // becomes "AB123".
                        if (scanResult.getResultCode() == -3) {
                            endScan();
                        }
                        if (scanResult.getResultCode() == 1){
                            sBarcodeData = scanResult.getText().replaceAll("[^a-zA-Z0-9]", "");
                        }
                    }
                });
            } catch (RemoteException err) {
                err.printStackTrace();
            }
        }
        else {
            // Passes the current light state into the request. Once set, this key stays in the
            // shared parameters for later scans.
            if (bFlashLight) {
                parameter.set("flash_light_state", true);
            }
            try {
                // Any result code other than 1 leaves sBarcodeData unchanged.
                ScanResult scanResult = scanService.scanBarcode(parameter);    // returns ScanResult
                if (scanResult.getResultCode() == 1)
                    sBarcodeData = scanResult.getText();
            } catch (RemoteException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Stops a running scan when the screen is left; onResume starts a new one if the service is
     * bound.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (bScanMode) {
            endScan();
        }

    }

    /**
     * Cancels the timer so no tick runs after destruction. It unbinds only if serviceConnected
     * stored a connection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        oBarcodeActivityTimer.cancel();

        if (scanService != null) {
            unbindService(scanConn);
            scanService = null;
            scanConn = null;
        }
    }

    /**
     * Callback from AidlController once binding succeeds; objects that are not IScanService are
     * ignored. Starting the scan here means scanService is set before scanBarcode uses it.
     */
    @Override
    public void serviceConnected(Object o, ServiceConnection conn) {
        if (o instanceof IScanService) {
            scanService = (IScanService) o;
            scanConn = conn;
            beginScan();
        }
    }

    /**
     * Only marks the cancel for outside code to read; the activity finishes when setStop is
     * called.
     */
    public void btnScanCancelOnClickHandler(View view) {
        bCancel = true;
        bScanMode = true;
        if(deviceInfo.getDeviceModelNumber().contains("WIZARHAND Q1")){
            Utils.setPause(1000);
        }

    }

    public void btnTypeCancelOnClickHandler(View view) {
        bCancel = true;
        bScanMode = false;
    }


    /**
     * Ignored after a cancel. It stops the camera scan before switching, and the timer changes the
     * layout on its next check tick.
     */
    public void btnTypeOnClickHandler(View view) {
        if (!bCancel) {
            if(deviceInfo.getDeviceModelNumber().contains("WIZARHAND Q1")){
                Utils.setPause(1000);
            }
            endScan();
            bScanMode = false;
            bSwicthScreen = true;
        }
    }

    /**
     * No scan starts here; the timer's scan screen state calls startScanService when the scan
     * layout is not yet shown.
     */
    public void btnScanOnClickHandler(View view) {
        //btnScan click listener
        if (!bCancel) {
            bScanMode = true;
            bSwicthScreen = true;
        }
    }

    /**
     * Empty typed text leaves the result unchanged.
     */
    public void btnOKOnClickHandler(View view) {
        if (sTypedData.length() > 0)
            sBarcodeData = sTypedData;
    }

    /**
     * Ignored after a cancel or while in type mode.
     */
    public void btnCameraLightOnClickHandler(View view) {
        if (!bCancel && bScanMode) manageCameraLight();
    }

    // called by MyNativeActivity from the native code's thread
    public static void setShow() { bShow = true; }
    public static void setStop() { bStop = true; }
    public static String getBarcodeData() { return sBarcodeData; }
    public static boolean getCancel() { return bCancel; }

    /**
     * Cancels the timer first so no further tick runs while the activity is finishing.
     */
    public void stopActivity() {
        oBarcodeActivityTimer.cancel();
        finish();
    }

    /**
     * In scan mode every key event is consumed without handling. In type mode only key-up events
     * are acted on, and other actions are still consumed by the final return.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (bScanMode) return true;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            Log.i(TAG, "ACTION_UP: keyCode " + keyCode);
            switch (keyCode) {
                // Enter publishes the typed text only when it is not empty, and hides both type
                // layouts.
                case KeyEvent.KEYCODE_ENTER:
                    if (sTypedData.length() > 0) {
                        lTypeLayout.setVisibility(View.INVISIBLE);
                        lTypeScreenLayout.setVisibility(View.INVISIBLE);
                        sBarcodeData = sTypedData;
                    }

                    return true;

                default:
            }

            // Keys not handled by the first switch, which returns on Enter, reach this one.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (!bScanMode) {
                        oInputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    break;
                case KeyEvent.KEYCODE_0:

                case KeyEvent.KEYCODE_1:

                case KeyEvent.KEYCODE_2:

                case KeyEvent.KEYCODE_3:

                case KeyEvent.KEYCODE_4:

                case KeyEvent.KEYCODE_5:

                case KeyEvent.KEYCODE_6:

                case KeyEvent.KEYCODE_7:

                case KeyEvent.KEYCODE_8:

                case KeyEvent.KEYCODE_9:

                case KeyEvent.KEYCODE_A:

                case KeyEvent.KEYCODE_B:

                case KeyEvent.KEYCODE_C:

                case KeyEvent.KEYCODE_D:

                case KeyEvent.KEYCODE_E:

                case KeyEvent.KEYCODE_F:

                case KeyEvent.KEYCODE_G:

                case KeyEvent.KEYCODE_H:

                case KeyEvent.KEYCODE_I:

                case KeyEvent.KEYCODE_J:

                case KeyEvent.KEYCODE_K:

                case KeyEvent.KEYCODE_L:
                case KeyEvent.KEYCODE_M:

                case KeyEvent.KEYCODE_N:

                case KeyEvent.KEYCODE_O:

                case KeyEvent.KEYCODE_P:

                case KeyEvent.KEYCODE_Q:

                case KeyEvent.KEYCODE_R:

                case KeyEvent.KEYCODE_S:

                case KeyEvent.KEYCODE_T:
                case KeyEvent.KEYCODE_U:

                case KeyEvent.KEYCODE_V:

                case KeyEvent.KEYCODE_W:

                case KeyEvent.KEYCODE_X:

                case KeyEvent.KEYCODE_Y:

                case KeyEvent.KEYCODE_Z:

                    // The first character typed clears every tagged TextView on the type screen,
                    // which holds the status lines, and shows the typed entry layout.
                    if (!lTypeLayout.isShown()) {
                        for (int i = 0; i < lTypeScreenLayout.getChildCount(); i++) {
                            TextView textView = (TextView) lTypeScreenLayout.getChildAt(i);
                            String tag = (String) textView.getTag();
                            if (tag == null) continue;
                            textView.setText("");
                        }
                        lTypeLayout.setVisibility(View.VISIBLE);
                    }

                    // getUnicodeChar applies the event's meta state, so KEYCODE_A gives 'a'
                    // without shift and 'A' with it.
                    char c = (char) event.getUnicodeChar();
                    String s = Character.toString(c);
                    sTypedData += s;
                    tBarcodeNumber.setText(sTypedData);
                    break;

                case KeyEvent.KEYCODE_DEL:
                    if (sTypedData.length() > 0) {
                        sTypedData = sTypedData.substring(0, sTypedData.length() - 1);
                        tBarcodeNumber.setText(sTypedData);
                    }
                    break;

                case KeyEvent.KEYCODE_ESCAPE:
                    bCancel = true;
                    break;

                // Other keys fall back to the default dispatch.
                default:
                    return super.dispatchKeyEvent(event);
            }

        }
        return true;
    }

    /**
     * Toggles the light by broadcasting the action with overlay_config true to turn it on or false
     * to turn it off. The flag and button caption are updated to the new state before the
     * broadcast is sent.
     */
    private void manageCameraLight() {
        Intent intent = new Intent();
        intent.setAction("com.wizarpos.scanner.setflashlight");
        if (!bFlashLight) {
            intent.putExtra("overlay_config", true);
            bFlashLight = true;
            setButtonLightCaption(true);
        } else {
            intent.putExtra("overlay_config", false);
            bFlashLight = false;
            setButtonLightCaption(false);
        }
        sendBroadcast(intent);
    }

    private void setButtonLightCaption(boolean newState) {
        if (newState) btnLight.setText("LIGHT OFF");
            else btnLight.setText("LIGHT ON");
    }

    /**
     * Does nothing in type mode. The scan runs on a new thread because the non-callback service
     * call blocks, and each call starts its own thread.
     */
    private void beginScan() {
        if (bScanMode) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scanBarcode();
                }
            }).start();
            if (deviceInfo.getDeviceModelNumber().contains("WIZARHAND Q1")) {
                bFlashLight = true;
            }
        }
    }

    /**
     * Errors from stopScan are only printed, so callers continue either way.
     */
    private void endScan() {
        // the scan service may not be connected yet
        if (scanService == null) return;
        try {
            scanService.stopScan();
        } catch (RemoteException err) {
            err.printStackTrace();
        }

    }

    /**
     * The model named with a space gets a fixed parameter set. The underscore model sizes the
     * window and scan section to the screen in dp: for example, a 640 dp screen with a 24 dp
     * status bar gives a height of 640 - 24 - 70 = 546 starting 24 dp from the top.
     */
    private void setScanParameters() {
        if (deviceInfo.getDeviceModelNumber().contains("WIZARHAND Q1")) {
            parameter.set("scan_time_limit", 60);
            parameter.set("scan_time_out", 60);
            parameter.set("enable_hands_free", false);
            parameter.set("window_top", 1);
            parameter.set("window_left", 1);
            parameter.set("window_width", 1);
            parameter.set("window_height", 1);
            parameter.set("scan_mode", "overlay");
            parameter.set("decodeformat", "QR,CODE128,CODE39");
        }
    if (deviceInfo.getDeviceModelNumber().contains("WIZARHAND_Q1")) {
        int w = WizarPOSDeviceUtils.getScreenWidth(context);
        int h = WizarPOSDeviceUtils.getScreenHeight(context);
        int wdp = WizarPOSDeviceUtils.px2dp(context, w);
        int hdp = WizarPOSDeviceUtils.px2dp(context, h);
        int statusbarHeight = WizarPOSDeviceUtils.px2dp(context, WizarPOSDeviceUtils.getStausHeight(context));
        int height = hdp - statusbarHeight - 70;
        parameter.set("window_top", statusbarHeight);
        parameter.set("window_left", 0);
        parameter.set("window_width", wdp);
        parameter.set("window_height", height);
        parameter.set("enable_flash_icon", false);
        parameter.set("enable_switch_icon", false);
        parameter.set("enable_indicator_light", false);
        parameter.set("scan_section_width", wdp);
        parameter.set("scan_section_height", height);
        parameter.set("scan_mode", "overlay");
        parameter.set("decodeformat", "QR,CODE128,CODE39");
        parameter.set("camera_index", 1);
        parameter.set("display_scan_line", "Fixed");
    }
}
}
