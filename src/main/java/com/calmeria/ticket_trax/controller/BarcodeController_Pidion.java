/*
 * Drives a broadcast-controlled barcode scanner service by sending request intents and polling for
 * the replies. Each public operation builds a request, sends it with sendBroadcast, then loops
 * through RESPONSE_WAIT (10 ms pause) and CHECK_RESPONSE. It leaves the loop when the inner
 * receiver sets bActionComplete, and fails when it sets bActionError or 10 s pass since the
 * operation began. barcodeReaderInitialize runs open, default profile, close once per process.
 * barcodeReaderEnableReader opens the reader and sets trigger mode the first time, and
 * barcodeReaderDisableReader closes it. Scans arrive asynchronously into sBarcodeData, and callers
 * poll barcodeReaderGetInput before reading barcodeReaderGetData.
 */
package com.calmeria.ticket_trax.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.calmeria.ticket_trax.MyNativeActivity;
import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.common.Utils;

public class BarcodeController_Pidion implements BarcodeReaderControllerInterface {
    private MyNativeActivity mNativeActivity;
    /**
     * Last decoded scan, written by the receiver thread and read by the polling methods; null
     * means no scan since the last enable.
     */
    private volatile String sBarcodeData;
    /**
     * Request intent reused across all steps of one operation; a later putExtra on the same key
     * replaces the earlier value, so one instance can carry open, profile and close requests in
     * turn.
     */
    private Intent intent;
    /**
     * currentState is the request whose reply is awaited, while nextState is the step the loop
     * runs next; CHECK_RESPONSE uses currentState to decide which request just completed.
     */
    BarcodeControllerState currentState;
    BarcodeControllerState nextState;
    /**
     * Set when the connector-start broadcast arrives; barcodeReaderInitialize then restarts from
     * the open request.
     */
    private volatile boolean bConnector = false;
    /**
     * Set by the receiver when a matching success reply arrives; enable and initialize clear it
     * after each step so the next step waits for its own reply.
     */
    private volatile boolean bActionComplete;
    /**
     * Set by the receiver on any failure reply and checked in every CHECK_RESPONSE and in
     * barcodeReaderGetInput; only the three state-machine methods reset it.
     */
    private volatile boolean bActionError;
    private boolean bDone;

    /**
     * Static, so once one instance completes the open/profile/close sequence, later calls on any
     * instance return ST_OK at once.
     */
    private static boolean bInitialize;
    /**
     * Static and set only by a successful trigger-parameter reply; after that, enable stops after
     * the open step.
     */
    private static volatile boolean bTriggerMode;

    /**
     * Steps of the request/response loop shared by the enable, disable and initialize methods.
     */
    private enum BarcodeControllerState {
        STATE_BARCODE_OPEN,                 /**< open the reader */
        STATE_BARCODE_CLOSE,                /**< close the reader */
        STATE_BARCODE_RESPONSE_WAIT,        /**< response wait */
        STATE_BARCODE_CHECK_RESPONSE,       /**< check response */
        STATE_BARCODE_SET_DEFAULT_PROFILE,  /**< set default profile */
        STATE_BARCODE_SET_TRIGGER_MODE      /**< trigger mode */
    }

    /**
     * Registers the receiver on the activity, so replies reach this instance. The receiver runs on
     * the main thread, so the polling loops only see flag changes when they run on another thread.
     */
    public BarcodeController_Pidion(MyNativeActivity nativeActivity) {
        mNativeActivity = nativeActivity;

        // Barcode add - filter
        IntentFilter filter = new IntentFilter();
        // Only these six reply actions reach onReceive; any other broadcast from the service is
        // ignored.
        filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA");
        filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS");
        filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED");
        filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_DEFAULT_PROFILE_SETTING_COMPLETE");
        filter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_PARAMETER");
        filter.addAction("kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_START");

        // Barcode receiver add - receiver
        mNativeActivity.registerReceiver(new BarcodeReaderBroadcastReceiver(), filter);
    }

    /**
     * Sends one close request and waits for its success reply. Returns ST_ERROR on a failure reply
     * or once 10 s pass, otherwise ST_OK.
     */
    @Override
    public int barcodeReaderDisableReader() {
        bActionError = false;
        bActionComplete = false;
        bDone = false;
        intent = new Intent();
        currentState = nextState = BarcodeControllerState.STATE_BARCODE_CLOSE;
        // The deadline covers the whole operation, not each wait step.
        long lStart = SystemClock.uptimeMillis();

        while (!bDone) {
            switch (nextState) {
                case STATE_BARCODE_CLOSE: {
                    intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_CLOSE");
                    intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_BARCODE_CLOSE);
                    mNativeActivity.sendBroadcast(intent);
                    nextState = BarcodeControllerState.STATE_BARCODE_RESPONSE_WAIT;
                } break;

                case STATE_BARCODE_RESPONSE_WAIT: {
                    Utils.setPause(10);
                    nextState = BarcodeControllerState.STATE_BARCODE_CHECK_RESPONSE;
                } break;

                case STATE_BARCODE_CHECK_RESPONSE: {
                    // For example, a failure reply at 2 s ends the wait at the next check; no
                    // reply at all ends it on the first check at or past 10000 ms.
                    if (bActionError || SystemClock.uptimeMillis() - lStart >= 10000L)
                        return Constants.ST_ERROR;

                    // currentState is never changed in this method, so a success reply for the
                    // close request ends the loop.
                    if (bActionComplete) {
                        if (currentState == BarcodeControllerState.STATE_BARCODE_CLOSE) {
                            bDone = true;
                        }
                    }
                    else {
                        nextState = BarcodeControllerState.STATE_BARCODE_RESPONSE_WAIT;
                    }
                } break;

                default:
                    break;
            }
        }

        return (Constants.ST_OK);
    }

    /**
     * Opens the reader, then sets the trigger parameter unless an earlier call already succeeded
     * in doing so. Returns ST_OK when the last needed step is acknowledged, and ST_ERROR on a
     * failure reply or when 10 s from the start pass.
     */
    @Override
    public int barcodeReaderEnableReader() {
        bActionError = false;
        bActionComplete = false;
        // Clears any earlier scan, so barcodeReaderGetInput reports only scans made after this
        // enable.
        sBarcodeData = null;
        bDone = false;
        intent = new Intent();
        currentState = nextState = BarcodeControllerState.STATE_BARCODE_OPEN;
        long lStart = SystemClock.uptimeMillis();

        while (!bDone) {
            switch (nextState) {
                case STATE_BARCODE_OPEN: {
                    intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_OPEN");
                    intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_BARCODE_OPEN);
                    mNativeActivity.sendBroadcast(intent);
                    nextState = BarcodeControllerState.STATE_BARCODE_RESPONSE_WAIT;
                } break;

                case STATE_BARCODE_SET_TRIGGER_MODE: {
                    intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_SET_PARAMETER");
                    intent.putExtra("EXTRA_INT_DATA2", 503);
                    intent.putExtra("EXTRA_STR_DATA1", "0");
                    // Tags the request so the receiver's success switch sets bTriggerMode along
                    // with completion.
                    intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_BARCODE_SET_TRIGGER);
                    mNativeActivity.sendBroadcast(intent);
                    nextState = BarcodeControllerState.STATE_BARCODE_RESPONSE_WAIT;
                } break;

                case STATE_BARCODE_RESPONSE_WAIT: {
                    Utils.setPause(10);
                    nextState = BarcodeControllerState.STATE_BARCODE_CHECK_RESPONSE;
                } break;

                case STATE_BARCODE_CHECK_RESPONSE: {
                    if (bActionError || SystemClock.uptimeMillis() - lStart >= 10000L)
                        return Constants.ST_ERROR;

                    if (bActionComplete) {
                        if (currentState == BarcodeControllerState.STATE_BARCODE_OPEN) {
                            // First enable: open, then trigger mode, then done. Once bTriggerMode
                            // is set, a later enable finishes right after the open reply.
                            if (!bTriggerMode)
                                currentState = nextState = BarcodeControllerState.STATE_BARCODE_SET_TRIGGER_MODE;
                            else
                                bDone = true;
                        }
                        else if (currentState == BarcodeControllerState.STATE_BARCODE_SET_TRIGGER_MODE) {
                            bDone = true;
                        }

                        // Consumes the reply so the trigger step waits for its own success
                        // broadcast rather than the open one.
                        bActionComplete = false;
                    }
                    else {
                        nextState = BarcodeControllerState.STATE_BARCODE_RESPONSE_WAIT;
                    }
                } break;

                default:
                    break;
            }
        }

        return (Constants.ST_OK);
    }

    /**
     * Returns the stored scan without clearing it; null if nothing was decoded since the last
     * enable.
     */
    @Override
    public String barcodeReaderGetData() {
        return (sBarcodeData);
    }

    /**
     * Waits 25 ms, then reports ST_ERROR if a failure flag is set, ST_OK if a scan is stored, or
     * ST_NO_DATA_AVAILABLE otherwise.
     */
    @Override
    public int barcodeReaderGetInput() {
        Utils.setPause(25);

        if (bActionError)
            return Constants.ST_ERROR;

        // The scan is not cleared here, so repeated calls keep returning ST_OK until the next
        // enable resets it.
        if (sBarcodeData != null) {
            return Constants.ST_OK;
        }
        else {
            return Constants.ST_NO_DATA_AVAILABLE;
        }
    }

    /**
     * Runs open, then set default profile, then close, each waiting for its success reply, all
     * within one 10 s deadline. On the close reply it sets the static bInitialize so later calls
     * skip the sequence.
     */
    @Override
    public int barcodeReaderInitialize() {
        if (bInitialize)
            return Constants.ST_OK;

        bActionError = false;
        bActionComplete = false;
        bConnector = false;
        bDone = false;
        intent = new Intent();
        currentState = nextState = BarcodeControllerState.STATE_BARCODE_OPEN;
        long lStart = SystemClock.uptimeMillis();

        while (!bDone) {
            switch (nextState) {
                case STATE_BARCODE_OPEN: {
                    intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_OPEN");
                    intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_BARCODE_OPEN);
                    mNativeActivity.sendBroadcast(intent);
                    nextState = BarcodeControllerState.STATE_BARCODE_RESPONSE_WAIT;
                } break;

                case STATE_BARCODE_SET_DEFAULT_PROFILE: {
                    intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_SET_DEFAULT_PROFILE");
                    intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_BARCODE_SET_DEFAULT);
                    mNativeActivity.sendBroadcast(intent);
                    nextState = BarcodeControllerState.STATE_BARCODE_RESPONSE_WAIT;

                } break;

                case STATE_BARCODE_CLOSE: {
                    intent.setAction("kr.co.bluebird.android.bbapi.action.BARCODE_CLOSE");
                    intent.putExtra("EXTRA_INT_DATA3", Constants.VALUE_BARCODE_CLOSE);
                    mNativeActivity.sendBroadcast(intent);
                    nextState = BarcodeControllerState.STATE_BARCODE_RESPONSE_WAIT;
                } break;

                case STATE_BARCODE_RESPONSE_WAIT: {
                    Utils.setPause(10);
                    nextState = BarcodeControllerState.STATE_BARCODE_CHECK_RESPONSE;
                } break;

                case STATE_BARCODE_CHECK_RESPONSE: {
                    if (bActionError || SystemClock.uptimeMillis() - lStart >= 10000L)
                        return Constants.ST_ERROR;

                    // A connector-start broadcast takes priority over a completion flag and sends
                    // the sequence back to the open request. Its 10 s deadline is not restarted.
                    if (bConnector) {
                        currentState = nextState = BarcodeControllerState.STATE_BARCODE_OPEN;
                        bConnector = false;
                    }
                    else if (bActionComplete) {
                        // Advances open → default profile → close; each success moves currentState
                        // to the next request before it is sent.
                        if (currentState == BarcodeControllerState.STATE_BARCODE_OPEN) {
                            currentState = nextState = BarcodeControllerState.STATE_BARCODE_SET_DEFAULT_PROFILE;
                        }
                        else if (currentState == BarcodeControllerState.STATE_BARCODE_SET_DEFAULT_PROFILE) {
                            currentState = nextState = BarcodeControllerState.STATE_BARCODE_CLOSE;
                        }
                        else if (currentState == BarcodeControllerState.STATE_BARCODE_CLOSE) {
                            bInitialize = true;
                            bDone = true;
                        }

                        bActionComplete = false;
                    }
                    else {
                        nextState = BarcodeControllerState.STATE_BARCODE_RESPONSE_WAIT;
                    }
                } break;

                default:
                    break;
            }
        }

        return (Constants.ST_OK);
    }

    // Barcode add - OnReceive
    private class BarcodeReaderBroadcastReceiver extends BroadcastReceiver
    {
        /**
         * Translates service replies into the shared flags and scan data that the polling loops
         * and barcodeReaderGetInput read.
         */
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            // Success replies carry in this key the same VALUE_ constant that the request set,
            // which tells the receiver which step succeeded; it defaults to 0 when absent.
            int actionDataInt = intent.getIntExtra("EXTRA_INT_DATA3", 0);

            if (action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA")) {
                byte[] data = intent.getByteArrayExtra("EXTRA_BARCODE_DECODING_DATA");
                // Bytes are turned into text with the platform default charset; a decode broadcast
                // without data leaves the previous scan in place.
                if (data != null)
                    sBarcodeData = new String(data);
            }
            else if (action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS")) {
                switch( actionDataInt ) {
                    case Constants.VALUE_BARCODE_OPEN:
                        bActionComplete = true;
                        break;
                    case Constants.VALUE_BARCODE_CLOSE:
                        bActionComplete = true;
                        break;
                    case Constants.VALUE_BARCODE_SET_DEFAULT:
                        // A default-profile success only counts when the serial number contains
                        // "M180". Otherwise completion for that step comes from the
                        // profile-setting-complete broadcast handled below.
                        if (mNativeActivity.deviceInfoGetSerialNumber().contains("M180"))
                            bActionComplete = true;
                        break;
                    case Constants.VALUE_BARCODE_SET_TRIGGER:
                        bActionComplete = true;
                        bTriggerMode = true;
                        break;
                    default:
                        break;
                }
            }
            else if (action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED")) {
                int errorData = intent.getIntExtra("EXTRA_INT_DATA2", 0);

                // Every error code, including a missing one read as 0, sets bActionError.
                switch (errorData) {
                    case -2:
                    case -1:
                        bActionError = true;
                        break;
                    default:
                        bActionError = true;
                        break;
                }

            }
            else if (action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_DEFAULT_PROFILE_SETTING_COMPLETE")) {
                // Completes the default-profile step only when the reply carries the
                // default-profile value.
                if (actionDataInt == Constants.VALUE_BARCODE_SET_DEFAULT)
                    bActionComplete = true;
            }
            else if (action.equals("kr.co.bluebird.android.bbapi.action.BLCONNECTOR_CALLBACK_START")) {
                // Read and cleared only by barcodeReaderInitialize; enable and disable ignore it.
                bConnector = true;
            }
        }
    }
}
