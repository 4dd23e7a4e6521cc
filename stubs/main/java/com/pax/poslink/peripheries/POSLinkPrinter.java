/* Stand-in for PAX POSLink's POSLinkPrinter: the terminal's thermal printer. print(bitmap, listener) hands the
 * bitmap (and the gray level) to the terminal's printer service, reached through its content provider
 * (PRINTER_URI, method "print"), on a background thread, then calls the listener back on the main thread with
 * onSuccess or onError and the service's six-digit code. No printer service: code CODE_NO_PRINTER. */
package com.pax.poslink.peripheries;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class POSLinkPrinter {
    public static final Uri PRINTER_URI = Uri.parse("content://com.pax.poslink.printer");
    public static final String CODE_NO_PRINTER = "209901";

    public interface PrintListener {
        void onSuccess();
        void onError(ProcessResult result);
    }

    private final Context context;
    private int gray = 1;

    private POSLinkPrinter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static POSLinkPrinter getInstance(Context context) {
        return new POSLinkPrinter(context);
    }

    /** Print darkness, 1 (light) to 4 (dark); other values are ignored. */
    public void setGray(int level) {
        if (level >= 1 && level <= 4)
            gray = level;
    }

    public void print(final Bitmap bitmap, final PrintListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                Bundle extras = new Bundle();
                extras.putParcelable("bitmap", bitmap);
                extras.putInt("gray", gray);
                ProcessResult result;
                try {
                    Bundle answer = context.getContentResolver().call(PRINTER_URI, "print", null, extras);
                    result = answer == null ? new ProcessResult(CODE_NO_PRINTER, "no printer service")
                            : new ProcessResult(answer.getString("code"), answer.getString("message"));
                } catch (RuntimeException e) {
                    result = new ProcessResult(CODE_NO_PRINTER, String.valueOf(e.getMessage()));
                }
                final ProcessResult done = result;
                main.post(new Runnable() {
                    public void run() {
                        if (ProcessResult.CODE_OK.equals(done.getCode()))
                            listener.onSuccess();
                        else
                            listener.onError(done);
                    }
                });
            }
        }, "POSLinkPrinter").start();
    }
}
