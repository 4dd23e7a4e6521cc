/* Host side: stands in for a PAX terminal's rear scanner and the other apps using it. Lines: "paxscanner scan DATA"
 * (the running read decodes DATA), "paxscanner busy" (another app opens the scanner, so the app's open fails),
 * "paxscanner free" (that app closes it). */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;
import android.content.Intent;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;
import com.pax.poslink.peripheries.POSLinkScanner;

public class PaxscannerDevice implements HostDevice {
    private Application app;
    private POSLinkScanner other;

    @Override
    public void attach(Application app) { this.app = app; }

    @Override
    public void handle(String[] args) {
        if (args[0].equals("scan")) {
            app.sendBroadcast(new Intent(POSLinkScanner.ACTION_DECODED).putExtra(POSLinkScanner.EXTRA_DATA, args[1]));
            Host.idle(50);
            return;
        }
        if (other == null)
            other = POSLinkScanner.getPOSLinkScanner(app, "REAR");
        Host.println("other app " + args[0] + ": " + (args[0].equals("busy") ? other.open() : other.close()).getMessage());
    }
}
