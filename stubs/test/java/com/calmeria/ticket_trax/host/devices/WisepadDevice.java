/* Host side: stands in for a BBPos WisePad card reader at ADDRESS (discovery finds it with "radio found ADDRESS
 * WisePad-0001"). It answers connect and device info over the WisePadController stand-in's radio broadcasts.
 * Lines: "wisepad pick" (the user picks the first device in the app's device list), "wisepad swipe TRACK1
 * TRACK2" (what its head reads, "-" for none), "wisepad badswipe", "wisepad error NAME" (a
 * WisePadController.Error), "wisepad battery VOLTS". */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.bbpos.wisepad.WisePadController;
import com.calmeria.ticket_trax.R;
import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

import org.robolectric.shadows.ShadowDialog;

public class WisepadDevice implements HostDevice {
    public static final String ADDRESS = "00:0B:CE:00:00:01";
    private Application app;
    private String volts = "4.1";

    @Override
    public void attach(Application app) {
        this.app = app;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (!ADDRESS.equals(i.getStringExtra("address")))
                    return;
                String cmd = i.getStringExtra("cmd");
                if (cmd.equals("connect"))
                    app.sendBroadcast(event("connected"));
                else if (cmd.equals("info"))
                    app.sendBroadcast(event("info").putExtra("batteryLevel", volts).putExtra("serialNumber", "WP0001"));
            }
        }, new IntentFilter(WisePadController.ACTION_TO_DEVICE), Context.RECEIVER_EXPORTED);
    }

    private Intent event(String e) {
        return new Intent(WisePadController.ACTION_FROM_DEVICE).putExtra("address", ADDRESS).putExtra("event", e);
    }

    @Override
    public void handle(String[] a) {
        Host.idle(50);
        if (a[0].equals("pick")) {
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.deviceList);
            list.performItemClick(null, 0, 0);
        } else if (a[0].equals("battery")) {
            volts = a[1];
        } else if (a[0].equals("error")) {
            app.sendBroadcast(event("error").putExtra("error", a[1]));
        } else if (a[0].equals("swipe")) {
            app.sendBroadcast(event("swipe").putExtra("track1", a[1].equals("-") ? null : a[1])
                    .putExtra("track2", a.length < 3 || a[2].equals("-") ? null : a[2]));
        } else {
            app.sendBroadcast(event(a[0]));
        }
        Host.idle(50);
    }
}
