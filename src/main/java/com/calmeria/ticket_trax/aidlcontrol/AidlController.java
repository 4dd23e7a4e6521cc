package com.calmeria.ticket_trax.aidlcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cloudpos.scanserver.aidl.IScanService;

/**
 * Binds the terminal's services and hands each one, once connected, to the listener that asked for it.
 */
public class AidlController {
    // the CloudPOS scan service, found by its interface name in the scan server's package
    private static final String SCAN_SERVICE_PACKAGE = "com.cloudpos.scanserver";

    private static AidlController instance;

    public static synchronized AidlController getInstance() {
        if (instance == null) instance = new AidlController();
        return instance;
    }

    public boolean startScanService(Context context, final IAIDLListener listener) {
        Intent intent = new Intent(IScanService.class.getName());
        intent.setPackage(SCAN_SERVICE_PACKAGE);
        return context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                listener.serviceConnected(IScanService.Stub.asInterface(service), this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
