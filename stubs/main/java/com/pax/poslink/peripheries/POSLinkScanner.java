/* Stand-in for PAX POSLink's POSLinkScanner: one of the terminal's scanners (by name), opened by one holder at a time;
 * start(listener) reads one barcode, delivered by the scan engine as a broadcast (ACTION_DECODED, extra EXTRA_DATA;
 * no data = the read ended without a barcode), then onRead (if any) and onFinish on the main thread. */
package com.pax.poslink.peripheries;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

public class POSLinkScanner {
    public static final String ACTION_DECODED = "com.pax.poslink.peripheries.SCANNER_DECODED";
    public static final String EXTRA_DATA = "data";
    public static final String CODE_BUSY = "100101";
    public static final String CODE_NOT_OPEN = "100102";
    public static final String CODE_NO_SCANNER = "100103";

    private static final Map<String, POSLinkScanner> holders = new HashMap<>();

    public interface ScannerListener {
        void onRead(String barcode);
        void onFinish();
    }

    private final Context context;
    private final String name;
    private final String key;   // the scanner on this terminal (one application per terminal)
    private BroadcastReceiver reading;

    private POSLinkScanner(Context context, String name) {
        this.context = context;
        this.name = name;
        this.key = name + "@" + System.identityHashCode(context.getApplicationContext());
    }

    /** name: "REAR" or "FRONT" camera scanner. */
    public static POSLinkScanner getPOSLinkScanner(Context context, String name) {
        return new POSLinkScanner(context, name);
    }

    public ProcessResult open() {
        synchronized (holders) {
            if (!"REAR".equals(name) && !"FRONT".equals(name))
                return new ProcessResult(CODE_NO_SCANNER, "no scanner " + name);
            POSLinkScanner holder = holders.get(key);
            if (holder != null && holder != this)
                return new ProcessResult(CODE_BUSY, "scanner " + name + " is in use");
            holders.put(key, this);
            return new ProcessResult(ProcessResult.CODE_OK, "OK");
        }
    }

    public ProcessResult close() {
        synchronized (holders) {
            if (holders.get(key) != this)
                return new ProcessResult(CODE_NOT_OPEN, "scanner " + name + " is not open");
            holders.remove(key);
        }
        stopReading();
        return new ProcessResult(ProcessResult.CODE_OK, "OK");
    }

    public void start(final ScannerListener listener) {
        synchronized (holders) {
            if (holders.get(key) != this) {
                listener.onFinish();
                return;
            }
        }
        stopReading();
        reading = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (reading != this)
                    return;
                stopReading();
                String data = intent.getStringExtra(EXTRA_DATA);
                if (data != null)
                    listener.onRead(data);
                listener.onFinish();
            }
        };
        context.registerReceiver(reading, new IntentFilter(ACTION_DECODED), Context.RECEIVER_EXPORTED);
    }

    private void stopReading() {
        if (reading != null) {
            context.unregisterReceiver(reading);
            reading = null;
        }
    }
}
