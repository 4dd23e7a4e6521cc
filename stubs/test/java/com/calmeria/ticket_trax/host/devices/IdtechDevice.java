/* Host side: stands in for an IDTech uniMag reader on the headset jack, plugged in from the start (a
 * headset-plug broadcast with microphone). Lines: "idtech swipe HEX" (the bytes the reader makes from a
 * swipe), "idtech unplug", "idtech plug". */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;
import android.content.Intent;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

import IDTech.MSR.uniMag.uniMagReader;

public class IdtechDevice implements HostDevice {
    private Application app;

    @Override
    public void attach(Application app) {
        this.app = app;
        plug(1);
    }

    private void plug(int state) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state)
                .putExtra("microphone", 1).putExtra("name", "uniMag"));
    }

    @Override
    public void handle(String[] a) {
        if (a[0].equals("swipe"))
            app.sendBroadcast(new Intent(uniMagReader.ACTION_READER_DATA).putExtra("data", Host.hex(a[1])));
        else
            plug(a[0].equals("plug") ? 1 : 0);
        Host.idle(50);
    }
}
