package com.calmeria.ticket_trax.controller;

import com.calmeria.ticket_trax.controller.external_payments.ExternalPaymentController;

/**
 * Contract for a device's master controller: initialize builds its peripherals, the getters return
 * them, and initializePaymentController selects a payment integration.
 */
public interface MasterControllerInterface {
  
	public	int	initializePaymentController(int paymentType);

	public	BarcodeReaderControllerInterface getBarcodeScannerController();
	public	ExternalPaymentController getPaymentController();
	public	MagReaderControllerInterface getMagReaderController();
	public PrinterControllerInterface getPrinterController();
	
	public int initialize();
}
