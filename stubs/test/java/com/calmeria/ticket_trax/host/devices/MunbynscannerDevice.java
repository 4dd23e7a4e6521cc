/* Host side: stands in for a Munbyn terminal's scan service. "munbynscanner scan DATA": while the scan engine is open
 * in broadcast mode (0), the read is broadcast as scan.rcv.message with extras "barocode" and "length". */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;
import android.content.Intent;
import android.device.ScanDevice;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

public class MunbynscannerDevice implements HostDevice {
    private Application app;

    @Override
    public void attach(Application app) { this.app = app; }

    @Override
    public void handle(String[] args) {
        ScanDevice engine = new ScanDevice();
        byte[] data = args[1].getBytes();
        if (engine.isScanOpened() && engine.getOutScanMode() == 0) {
            app.sendBroadcast(new Intent("scan.rcv.message").putExtra("barocode", data).putExtra("length", data.length));
            Host.idle(50);
        } else
            Host.println("munbyn scanner is closed or not in broadcast mode: nothing sent");
    }
}
