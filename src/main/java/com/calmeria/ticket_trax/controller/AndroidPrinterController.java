/*
 * Wraps one concrete printer controller and forwards the printer calls to it. The concrete printer
 * is chosen by createBBPosController or createWoosimController. One of them must run before any
 * forwarding method, because mPrinter starts null. printerInitialize only reports ST_OK and does
 * not touch the concrete printer.
 */
package com.calmeria.ticket_trax.controller;

import android.content.Context;

import com.calmeria.ticket_trax.common.Constants;
import com.calmeria.ticket_trax.common.MyHandler;

public class AndroidPrinterController implements PrinterControllerInterface {
    //****************************************************************************
    //data members
    private Context mAppContext;
    /**
     * Null until a create method runs; it holds at most one concrete controller at a time.
     */
    private PrinterControllerInterface mPrinter;

    public AndroidPrinterController(Context mContext) {
        mAppContext = mContext;
        mPrinter = null;
    }

    //****************************************************************************
    //destructor implementation
    public int printerClose() {
        return mPrinter.printerClose();
    }

    public int printerCloseBluetoothConnection() {
        return mPrinter.printerCloseBluetoothConnection();
    }

    public void createBBPosController(MyHandler mHandler) {
        // An existing controller of the requested kind is kept as is, so a repeated call ignores
        // the new handler; a controller of the other kind is replaced.
        if ( mPrinter == null || !(mPrinter instanceof PrinterController_BBPos)) {
            mPrinter = new PrinterController_BBPos(mAppContext, mHandler);
        }
    }

    public void createWoosimController(DeviceConnectionController mDeviceConnection) {
        if ( mPrinter == null || !(mPrinter instanceof PrinterController_Woosim)) {
            // Likewise, a new device connection is ignored while a Woosim controller is already in
            // place.
            mPrinter = new PrinterController_Woosim(mDeviceConnection);
        }
    }

    public void printerDiscoverDevices() {
        mPrinter.printerDiscoverDevices();
    }

    public int printerEnable(String csDeviceAddress) {
        return mPrinter.printerEnable(csDeviceAddress);
    }

    public int printerFlushPrinterBuffer() {
        return mPrinter.printerFlushPrinterBuffer();
    }

    public int printerFormFeed() {
        return mPrinter.printerFormFeed();
    }

    public int printerGetCharactersPerLine(int iFontSize) {
        return mPrinter.printerGetCharactersPerLine(iFontSize);
    }

    /**
     * Entry indexes and their range are whatever the concrete controller accepts; nothing is
     * checked here.
     */
    public String printerGetDiscoveredDeviceAddress(int iEntry) {
        return mPrinter.printerGetDiscoveredDeviceAddress(iEntry);
    }

    public int printerGetDiscoveredDeviceCount() {
        return mPrinter.printerGetDiscoveredDeviceCount();
    }

    public String printerGetDiscoveredDeviceName(int iEntry) {
        return mPrinter.printerGetDiscoveredDeviceName(iEntry);
    }

    public int printerGetStatus() {
        return mPrinter.printerGetStatus();
    }

    public int printerLineFeed(int Rows, int iHeight, int iOffset) {
        return mPrinter.printerLineFeed(Rows, iHeight, iOffset);
    }

    public int printerPrintBitmap(byte[] bitmap, int width, int height, int alignment) {
        return mPrinter.printerPrintBitmap(bitmap, width, height, alignment);
    }

    public int printerPrintText(String csText) {
        return mPrinter.printerPrintText(csText);
    }

    public int printerSetFont(int iFontSize) {
        return mPrinter.printerSetFont(iFontSize);
    }

    /**
     * Returns ST_OK without reaching the concrete printer, so it succeeds even before a create
     * method has run.
     */
    public int printerInitialize() {
        return Constants.ST_OK;
    }
}
