package com.calmeria.ticket_trax.controller;

/**
 * An interface to printing.
 * Each brand specific controller implements the individual details
 * of how the printing commands are carried out.
 */


public interface PrinterControllerInterface
{
    
    /**
     * Close the printer.
     */
    int printerClose();

    /**
     * Close a Bluetooth connection if one is opened
     */
    int printerCloseBluetoothConnection();

    /**
     * Enable the printer given the address of a bluetooth connected printer.
     */
    int printerEnable( String address);

    /**
     * Send the remaining contents of the printer buffer to the printer.
     */
    int printerFlushPrinterBuffer();

    /**
     * Send a formfeed to the printer by adding a number of blank lines.
     */
    int printerFormFeed();

    /**
     * Set the font via font scale width and add lines that
     * are fed by the printer.  This method returns success or failure
     */
    int printerLineFeed(int mFontScale, int font, int numberOfLines);

    /**
     * Add a bitmap to the print result.  This method returns success or failure.
     */
    int printerPrintBitmap(byte[] bitmap, int width, int height, int alignment);

    /**
     * Add text to be printed.
     */
    int printerPrintText(String text);

    /**
     * Set the font scale width used for printing.  There are four levels of width scale,
     * one (1) being the smallest, four (4) being the widest.
     */
    int printerSetFont( int scaleWidth );

    /**
     * This is called to get the current status of the printer.
     */
    int printerGetStatus( );

    /**
     * Return the number of characters that can be printed, per line, based on the font size
     */
    int printerGetCharactersPerLine( int mFont );

    /**
     * This will be used for creating a bluetooth printer connection list.
     */
    void  printerDiscoverDevices();

    /**
     * Returns the number of Bluetooth printers that were discovered.
     */
    int printerGetDiscoveredDeviceCount( );

    /**
     * Returns the name of a Bluetooth printer that was discovered.
     * The number of printers is returned (above); use that as a maximum
     * for the index parameter.
     */
    String printerGetDiscoveredDeviceName( int discoveredDeviceIndex );

    /**
     * Returns the Bluetooth address of a Bluetooth printer that was discovered.
     * The number of printers is returned (above); use that as a maximum
     * for the index parameter.
     */
    String printerGetDiscoveredDeviceAddress(int discoveredDeviceIndex );

}
