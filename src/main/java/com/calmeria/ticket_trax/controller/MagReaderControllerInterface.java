/*
 * Declares enabling, disabling and closing a magnetic card reader, plus reading its input and card
 * data.
 */
package com.calmeria.ticket_trax.controller;

import com.calmeria.ticket_trax.common.Card;

public interface MagReaderControllerInterface {
    int magReaderEnableReader(String address);
    int magReaderCloseBluetoothConnection();
    void magReaderDisableReader();
    Card magReaderGetCardData();
    int magReaderGetInput();

}
