/*
 * Master controller that supplies a printer and an external payment controller, and no
 * magnetic-stripe reader. initialize creates and initializes the printer controller first and
 * creates the payment controller only if that succeeds. initializePaymentController then
 * initializes the payment controller, so it needs initialize to have run first.
 */
package com.calmeria.ticket_trax.controller;

import android.content.Context;

import com.calmeria.ticket_trax.common.Constants;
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

    /**
     * Returns the printer's status code unchanged when it is not ST_OK, leaving mPayment unset.
     */
    @Override
    public int initialize() {
        int result = initializePrinterController();
        if (result != Constants.ST_OK) return result;

        mPayment = new CloverExternalPayment(mAppContext);
        return Constants.ST_OK;
    }

    /**
     * Only the Clover capture workflow is accepted; mPayment must already exist from initialize.
     * Any other type returns ST_EXTPAYWFLOW__UNSUPPORTED_WORKFLOW.
     */
    @Override
    public int initializePaymentController(int paymentProcessorType) {
        switch (paymentProcessorType) {
            case Constants.PAYCARD_CAPTURE_WORKFLOW__CLOVER:
                return mPayment.initialize();

            default:
                return Constants.ST_EXTPAYWFLOW__UNSUPPORTED_WORKFLOW;
        }
    }

    /**
     * Creates the printer controller, which also starts its background printer lookup, then
     * resolves the printer to use.
     */
    private int initializePrinterController(){
        mPrinter = new CloverPrinterController(mAppContext);
        return mPrinter.printerInitialize();
    }

    /**
     * Returns ST_OK without creating any reader.
     */
    private int initializeBarcodeController() {
        return Constants.ST_OK;
    }
}
