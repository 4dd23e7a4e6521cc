/*
 * Receives messages on the handler's thread and keeps the latest printer input for polling. Read
 * bytes are stored and passed to a WoosimService built around this handler. Magnetic-stripe
 * results that arrive as printer messages set the error and data flags. Callers read the outcome
 * through the getters after a message has been handled.
 */
package com.calmeria.ticket_trax.common;

import android.os.Handler;
import android.os.Message;

import com.woosim.printer.WoosimService;

public class MyHandler extends Handler  {

    public final static int MESSAGE_DEVICE_NAME = 1;
    public final static int MESSAGE_TOAST = 2;
    public static final int MESSAGE_READ = 3;

    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    private byte[] msgRcvData = null;
    private int msgRcvDataLength = 0;
    private byte[][] msgMSRData = null;
    /**
     * Created in the constructor with this handler, so the service is bound to it for the
     * handler's whole life.
     */
    private WoosimService mWoosim = null;

    private boolean bMSRError;
    private boolean bDataAvailable;

    public MyHandler() {
        this.mWoosim = new WoosimService(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // Both flags are cleared on every message, whatever its type, so they describe only the
        // most recent one.
        bMSRError = bDataAvailable = false;
        switch (msg.what) {
            case MESSAGE_READ:
                msgRcvData = (byte[]) msg.obj;
                msgRcvDataLength = msg.arg1;
                mWoosim.processRcvData(msgRcvData, msgRcvDataLength);
                break;
            // printer message
            case WoosimService.MESSAGE_PRINTER:
                // A printer message clears the stored length, so handlerGetRcvDataLength returns 0
                // afterwards even though the old bytes stay in msgRcvData.
                msgRcvDataLength = 0;
                switch (msg.arg1) {
                    // MSR data
                    case WoosimService.MSR:
                        // An arg2 of 0 marks a failed stripe read; otherwise obj carries the track
                        // data, and a null array leaves bDataAvailable false.
                        if (msg.arg2 == 0)
                            bMSRError = true;
                        else {
                            msgMSRData = (byte[][]) msg.obj;
                            if (msgMSRData != null)
                                bDataAvailable = true;
                        }
                        break;
                }
                break;
        }

    }

    public int handlerGetRcvDataLength() {
        return msgRcvDataLength;
    }

    public byte[] handlerGetRcvData() {
        return msgRcvData;
    }

    public boolean handlerGetMSRError() {
        return bMSRError;
    }

    public boolean handlerIsDataAvailable() { return bDataAvailable; }

    public byte[][] handlerGetMSRData() { return msgMSRData; }

    public void handlerResetRcvDataLength() {
        msgRcvDataLength = 0;
    }

}
