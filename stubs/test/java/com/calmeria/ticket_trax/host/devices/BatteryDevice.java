/*
 * Host side: stands in for the battery service. "device battery STATUS PLUG LEVEL" sends a sticky
 * battery broadcast; STATUS unknown|charging|discharging|notcharging|full, PLUG none|ac|usb|wireless,
 * LEVEL 0-100.
 */
package com.calmeria.ticket_trax.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

import java.util.Arrays;
import java.util.List;

public class BatteryDevice implements HostDevice {
    private static final List<String> STATUS = Arrays.asList("", "unknown", "charging", "discharging", "notcharging", "full");
    private static final List<String> PLUG = Arrays.asList("none", "ac", "usb", "", "wireless");

    @Override
    public void handle(String[] a) {
        if (STATUS.indexOf(a[0]) < 1 || PLUG.indexOf(a[1]) < 0)
            throw new IllegalArgumentException("battery: bad status or plug");
        // Only status, plug, level and scale 100 go out, unlike Android's own battery broadcast,
        // which also carries health, voltage and temperature extras.
        Host.activity().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, STATUS.indexOf(a[0]))
                .putExtra(BatteryManager.EXTRA_PLUGGED, PLUG.indexOf(a[1]))
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(a[2]))
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
