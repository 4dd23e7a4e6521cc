/* Host side: stands in for a PAX terminal's printer service (the provider POSLinkPrinter calls). Each print is
 * written to OUT/pax-N.png and answered with the code last set by "paxprinter code CODE" (000000 = success,
 * e.g. 209904 out of paper, 209907 overheated, 209908 low battery). */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;
import com.pax.poslink.peripheries.POSLinkPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PaxprinterDevice implements HostDevice {
    private volatile String code = "000000";
    private int count;

    @Override
    public void attach(Application app) {
        CloverprinterDevice.provide(app, new CloverprinterDevice.Provider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bitmap bitmap = extras.getParcelable("bitmap");
                File png = new File(Host.outDir(), "pax-" + ++count + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                Host.println("paxprinter printed " + png + " " + bitmap.getWidth() + "x" + bitmap.getHeight()
                        + " gray " + extras.getInt("gray") + ", answers " + code);
                Bundle answer = new Bundle();
                answer.putString("code", code);
                answer.putString("message", code.equals("000000") ? "OK" : "printer error");
                return answer;
            }
        }, POSLinkPrinter.PRINTER_URI.getAuthority());
    }

    @Override
    public void handle(String[] a) {
        code = a[1];
    }
}
