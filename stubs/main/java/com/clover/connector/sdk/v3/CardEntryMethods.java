/* Stand-in for Clover's CardEntryMethods (connector sdk): bit flags of the ways a card may be presented. */
package com.clover.connector.sdk.v3;

public class CardEntryMethods {
    public static final int CARD_ENTRY_METHOD_MAG_STRIPE = 1;
    public static final int CARD_ENTRY_METHOD_ICC_CONTACT = 2;
    public static final int CARD_ENTRY_METHOD_NFC_CONTACTLESS = 4;
    public static final int CARD_ENTRY_METHOD_MANUAL = 8;
}
