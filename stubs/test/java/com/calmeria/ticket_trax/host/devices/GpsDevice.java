/*
 * Host side: stands in for the location providers. "device gps on|off PROVIDER" turns the network or
 * gps provider on or off; "device gps fix PROVIDER LAT LON [SPEED]" sends a fix from it.
 */
package com.calmeria.ticket_trax.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

import org.robolectric.shadows.ShadowLocationManager;

public class GpsDevice implements HostDevice {
    @Override
    public void handle(String[] a) {
        ShadowLocationManager lm = shadowOf(Host.activity().getSystemService(LocationManager.class));
        if (a[0].equals("fix")) {
            Location l = new Location(a[1]);
            l.setLatitude(Double.parseDouble(a[2]));
            l.setLongitude(Double.parseDouble(a[3]));
            if (a.length > 4) l.setSpeed(Float.parseFloat(a[4]));
            l.setTime(System.currentTimeMillis());
            lm.simulateLocation(l);
        } else {
            lm.setProviderEnabled(a[1], a[0].equals("on"));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
