package com.calmeria.ticket_trax;

import android.os.CountDownTimer;

/**
 * The barcode screen's count-down timer: onTick runs on the creating thread every countDownInterval ms
 * until millisInFuture has passed, then onFinish; cancel stops it.
 */
public abstract class BarcodeActivityTimer extends CountDownTimer {
    public BarcodeActivityTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
