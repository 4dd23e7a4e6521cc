package com.calmeria.ticket_trax.controller;

import android.content.Context;

import com.calmeria.ticket_trax.controller.external_payments.CloverExternalPayment;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPaymentController;

public class CloverMasterController implements MasterControllerInterface{

    private PaxBarcodeController mBarcodeReader;
    private CloverPrinterController mPrinter;
    private CloverExternalPayment mPayment;
    private Context mAppContext;

    public CloverMasterController(Context context) {
        mAppContext = context;
    }

    @Override
    public BarcodeReaderControllerInterface getBarcodeScannerController() {
        return mBarcodeReader;
    }

    @Override
    public MagReaderControllerInterface getMagReaderController() {
        return null;
    }

    @Override
    public ExternalPaymentController getPaymentController() {
        return mPayment;
    }

    @Override
    public PrinterControllerInterface getPrinterController() {
        return mPrinter;
    }

    @Override
    public int initialize() {
        int result = initializePrinterController();
        if (result != 1) return result;

        mPayment = new CloverExternalPayment(mAppContext);
        return 1;
    }

    @Override
    public int initializePaymentController(int paymentProcessorType) {
        switch (paymentProcessorType) {
            case 4:
                return mPayment.initialize();

            default:
                return 30600;
        }
    }

    private int initializePrinterController(){
        mPrinter = new CloverPrinterController(mAppContext);
        return mPrinter.printerInitialize();
    }

    private int initializeBarcodeController() {
        return 1;
    }
}
