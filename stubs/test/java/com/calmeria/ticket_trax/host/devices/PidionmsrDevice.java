/* Host side: stands in for the Bluebird MSR service of a Pidion terminal. It answers the app's MSR_* request
 * broadcasts (open, set reading timeout, read, close; all but open and close need the reader open) with a
 * success or failure broadcast and, while reading, sends each swipe as decoding data. Lines:
 * "pidionmsr swipe TRACK1 [TRACK2]" ("-" for none; a one-byte track Q to T is the reader's error code),
 * "pidionmsr fail" (the next request fails), "pidionmsr silent" (the service answers nothing from then on). */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

public class PidionmsrDevice implements HostDevice {
    private static final String A = "kr.co.bluebird.android.bbapi.action.MSR_";
    private Application app;
    private boolean open, reading, failNext, silent;

    @Override
    public void attach(Application app) {
        this.app = app;
        IntentFilter f = new IntentFilter();
        for (String s : new String[] { "OPEN", "CLOSE", "READ", "SET_READING_TIMEOUT" })
            f.addAction(A + s);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) { request(i.getAction().substring(A.length()), i); }
        }, f, Context.RECEIVER_EXPORTED);
    }

    private void request(String what, Intent i) {
        if (silent)
            return;
        boolean ok = !failNext && (open || what.equals("OPEN") || what.equals("CLOSE"));
        failNext = false;
        if (ok) {
            open = !what.equals("CLOSE");
            reading = open && (reading || what.equals("READ"));
        }
        app.sendBroadcast(new Intent(A + "CALLBACK_REQUEST_" + (ok ? "SUCCESS" : "FAILED"))
                .putExtra("EXTRA_INT_DATA3", i.getIntExtra("EXTRA_INT_DATA3", 0)).putExtra("EXTRA_INT_DATA2", ok ? 0 : -1));
    }

    @Override
    public void handle(String[] a) {
        if (a[0].equals("fail")) {
            failNext = true;
        } else if (a[0].equals("silent")) {
            silent = true;
        } else if (!reading) {
            Host.println("pidionmsr: not reading");
        } else {
            Intent i = new Intent(A + "CALLBACK_DECODING_DATA");
            for (int t = 1; t < a.length && t < 3; t++)
                i.putExtra("EXTRA_MSR_TRACK" + t + "_DATA", a[t].equals("-") ? new byte[0] : a[t].getBytes());
            app.sendBroadcast(i);
        }
        Host.idle(50);
    }
}
