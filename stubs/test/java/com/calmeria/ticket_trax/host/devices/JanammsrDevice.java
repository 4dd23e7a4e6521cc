/* Host side: stands in for the card reader driver of a Janam terminal. Lines: "janammsr swipe TRACK1 [TRACK2]"
 * (the tracks decoded, "-" for none), "janammsr error CODE" (a failed read with the driver's code). */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;
import android.content.Intent;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

import device.sdk.MsrManager;

public class JanammsrDevice implements HostDevice {
    private Application app;

    @Override
    public void attach(Application app) {
        this.app = app;
    }

    @Override
    public void handle(String[] a) {
        Intent i = new Intent(MsrManager.ACTION_MSR_DATA);
        if (a[0].equals("error"))
            i.putExtra("status", Integer.decode(a[1]));
        for (int t = 1; a[0].equals("swipe") && t < a.length && t < 3; t++)
            if (!a[t].equals("-"))
                i.putExtra("track" + t, a[t]);
        app.sendBroadcast(i);
        Host.idle(50);
    }
}
