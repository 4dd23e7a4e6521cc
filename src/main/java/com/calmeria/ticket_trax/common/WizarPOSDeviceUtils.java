package com.calmeria.ticket_trax.common;

import android.content.Context;

/**
 * Screen measures of the WizarPOS terminals, used to place the scan window.
 */
public class WizarPOSDeviceUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // e.g. 96 px at density 1.5 gives 64 dp
    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // the system's status bar height in px, 0 when the system does not say
    public static int getStausHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
