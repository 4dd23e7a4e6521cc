package com.calmeria.ticket_trax.common;

/**
 * The data a magnetic card reader fills in from one swipe. cardDataFormat is 1 for clear tracks and
 * 2 for encrypted ones; mExpiryDate is YYMM as on the card; mDUKPT_KSN is the key serial number in hex.
 */
public class Card {
    public int cardDataFormat = 0;
    public String mTrackOne = null;
    public int mTrackOneLength = 0;
    public String mTrackTwo = null;
    public int mTrackTwoLength = 0;
    public String mExpiryDate = null;
    public String mDUKPT_KSN = null;
    public String trackEncoding = null;
}
