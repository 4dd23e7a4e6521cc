/*
 * Collects the Bluetooth devices found during discovery whose names start with any configured
 * prefix. When discovery finishes it reports through a MyCallable: fail() after a toast if nothing
 * matched, call() otherwise. setDevices, setContext and setCallable must all be called before the
 * finished broadcast arrives. resetDevices empties the results between scans, and getFoundDevices
 * returns the live list, not a copy.
 */
package com.calmeria.ticket_trax.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calmeria.ticket_trax.MyNativeActivity;
import com.calmeria.ticket_trax.R;

import java.util.ArrayList;
import java.util.List;

public class MyBroadCastReceiver extends BroadcastReceiver {
    protected String[] deviceNames = {};
    protected List<BluetoothDevice> foundDevices = new ArrayList<>();
    protected Context appContext;
    MyCallable finished;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device != null && device.getName() != null) //Device found
             {
                 for (String s : deviceNames) {
                     if (device.getName().startsWith(s)) {
                         // There is no break after a match, so a device is added once for every
                         // prefix it matches. It is also added again on each repeated found
                         // broadcast, so the list can hold duplicates.
                         foundDevices.add(device);
                     }
                 }
            }
        }
        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { //Discovery has finished
            // The cast is outside the try, so a context that is not MyNativeActivity throws here
            // and neither callback runs.
            MyNativeActivity app = ((MyNativeActivity)appContext);
            try {
                if (foundDevices.size()== 0) {
                    Toast.makeText(appContext, appContext.getString(R.string.no_device_detected), Toast.LENGTH_SHORT).show();
                    finished.fail();
                } else {
                    finished.call();
                }
            } catch (Exception e) {
                // Exceptions from the callable, including a NullPointerException when no callable
                // was set, are printed and swallowed.
                e.printStackTrace();
            }
        }
    }

    public void setCallable(MyCallable callable) {
        finished = callable;
    }

    public void setDevices(String[] devices) {
        deviceNames = devices;
    }

    public void setContext(Context context) {
        appContext = context;
    }

    public void resetDevices() {
        foundDevices = new ArrayList<>();
    }

    public List<BluetoothDevice> getFoundDevices() {
        return foundDevices;
    }
}
