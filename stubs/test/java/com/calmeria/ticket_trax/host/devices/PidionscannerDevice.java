/* Host side: stands in for the Bluebird scanner service of a Pidion terminal. It answers the app's BARCODE_* request
 * broadcasts (open, close, default profile, parameter) with a success or failure broadcast and, while open, sends
 * each scan as decoding data. Lines: "pidionscanner scan DATA", "pidionscanner fail" (the next request fails),
 * "pidionscanner silent" (the service answers nothing from then on). */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

public class PidionscannerDevice implements HostDevice {
    private static final String A = "kr.co.bluebird.android.bbapi.action.BARCODE_";
    private Application app;
    private boolean open, failNext, silent;

    @Override
    public void attach(Application app) {
        this.app = app;
        IntentFilter f = new IntentFilter();
        for (String s : new String[] {"OPEN", "CLOSE", "SET_DEFAULT_PROFILE", "SET_PARAMETER"})
            f.addAction(A + s);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) { request(i.getAction().substring(A.length()), i.getIntExtra("EXTRA_INT_DATA3", 0)); }
        }, f, Context.RECEIVER_EXPORTED);
    }

    private void request(String what, int id) {
        if (silent)
            return;
        boolean opening = what.equals("OPEN");
        Intent answer;
        if (failNext || open == opening) {   // open twice, or anything else while closed, is refused
            answer = new Intent(A + "CALLBACK_REQUEST_FAILED").putExtra("EXTRA_INT_DATA2", failNext ? -1 : -2);
            failNext = false;
        } else {
            if (opening || what.equals("CLOSE"))
                open = opening;
            answer = new Intent(A + (what.equals("SET_DEFAULT_PROFILE") ? "DEFAULT_PROFILE_SETTING_COMPLETE" : "CALLBACK_REQUEST_SUCCESS"));
        }
        app.sendBroadcast(answer.putExtra("EXTRA_INT_DATA3", id));
    }

    @Override
    public void handle(String[] args) {
        if (args[0].equals("fail"))
            failNext = true;
        else if (args[0].equals("silent"))
            silent = true;
        else if (open) {
            app.sendBroadcast(new Intent(A + "CALLBACK_DECODING_DATA").putExtra("EXTRA_BARCODE_DECODING_DATA", args[1].getBytes()));
            Host.idle(50);
        } else
            Host.println("pidion scanner is closed: nothing read");
    }
}
