/*
 * Host side: stands in for the device's identity: build brand, model and serial, telephony device id,
 * Wi-Fi and Bluetooth MAC addresses. "device phone KEY VALUE...", keys brand model serial id wifi bt;
 * the value none clears it; "bt absent" takes away the Bluetooth hardware.
 */
package com.calmeria.ticket_trax.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

public class PhoneDevice implements HostDevice {
    @Override
    public void handle(String[] a) {
        Context c = Host.activity();
        for (int i = 0; i + 1 < a.length; i += 2) {
            String v = a[i + 1].equals("none") ? null : a[i + 1];
            switch (a[i]) {
                case "brand": ShadowBuild.setBrand(v); break;
                case "model": ShadowBuild.setModel(v); break;
                case "serial": ReflectionHelpers.setStaticField(Build.class, "SERIAL", v); break;
                case "id": shadowOf(c.getSystemService(TelephonyManager.class)).setDeviceId(v); break;
                case "wifi": shadowOf(c.getSystemService(WifiManager.class).getConnectionInfo()).setMacAddress(v); break;
                case "bt":
                    if ("absent".equals(v)) ShadowBluetoothAdapter.setIsBluetoothSupported(false);
                    else shadowOf(c.getSystemService(BluetoothManager.class).getAdapter()).setAddress(v); break;
                default: throw new IllegalArgumentException("phone: no key " + a[i]);
            }
        }
    }
}
