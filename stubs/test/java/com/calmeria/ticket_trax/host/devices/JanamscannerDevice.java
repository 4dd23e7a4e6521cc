/* Host side: stands in for a Janam terminal's scan engine. Lines: "janamscanner scan DATA" (a read decodes DATA),
 * "janamscanner fail" (a read fails); the device's scan service keeps the result and announces it. */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

import device.sdk.ScanManager;

public class JanamscannerDevice implements HostDevice {
    private Application app;

    @Override
    public void attach(Application app) { this.app = app; }

    @Override
    public void handle(String[] args) {
        ScanManager.engineDecoded(app, "CODE128", args[0].equals("scan") ? args[1].getBytes() : null);
        Host.idle(50);
    }
}
