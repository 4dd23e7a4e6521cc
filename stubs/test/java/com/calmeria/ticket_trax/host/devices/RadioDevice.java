/* Host side: stands in for the Bluetooth radio and the devices around it. Lines: "radio found ADDRESS NAME"
 * (discovery finds a device), "radio finished" (discovery ends), "radio off" / "radio on" (adapter state). */
package com.calmeria.ticket_trax.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

public class RadioDevice implements HostDevice {
    private Application app;

    @Override
    public void attach(Application app) {
        this.app = app;
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Override
    public void handle(String[] a) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (a[0].equals("found")) {
            BluetoothDevice device = adapter.getRemoteDevice(a[1]);
            shadowOf(device).setName(a[2]);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_NAME, a[2]));
        } else if (a[0].equals("finished")) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        } else {
            shadowOf(adapter).setEnabled(a[0].equals("on"));
        }
        Host.idle(20);
    }
}
