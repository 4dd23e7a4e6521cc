/*
 * Contract every barcode reader implements: setup, enable/disable, polling for a scan, and
 * fetching it.
 */
package com.calmeria.ticket_trax.controller;

public interface BarcodeReaderControllerInterface {
     int barcodeReaderDisableReader();
     int barcodeReaderEnableReader();
     String barcodeReaderGetData();
     int barcodeReaderGetInput();
     int barcodeReaderInitialize();
}
