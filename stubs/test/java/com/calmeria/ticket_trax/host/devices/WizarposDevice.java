/* Host side: stands in for a WizarPOS terminal around the barcode screen. It is the CloudPOS scan service, bound for the
 * app, and Android starting the screen the app asks for and ending it once finished; its lines act as the user:
 *   device wizarpos scan CODE     the running scan reads CODE (waits up to 2 s for a scan to start)
 *   device wizarpos type TEXT     types TEXT's keys on the screen
 *   device wizarpos key NAME      presses a key by its KeyEvent name without KEYCODE_ (ENTER, DEL, ESCAPE...)
 *   device wizarpos click ID      clicks the shown view with that id name, e.g. btnScanCancel
 *   device wizarpos png FILE      saves the screen as FILE under Host.outDir()
 *   device wizarpos screen off|on the terminal's screen turns off (the screen pauses and stops) or on (it restarts)
 *   device wizarpos destroy       the system destroys the screen without its finishing, e.g. to reclaim memory
 *   device wizarpos model NAME... sets the terminal's model (Build.MODEL), e.g. WIZARHAND Q1 */
package com.calmeria.ticket_trax.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.calmeria.ticket_trax.WizarPOSBarcodeActivity;
import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;
import com.cloudpos.scanserver.aidl.IScanCallBack;
import com.cloudpos.scanserver.aidl.IScanService;
import com.cloudpos.scanserver.aidl.ScanParameter;
import com.cloudpos.scanserver.aidl.ScanResult;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class WizarposDevice extends IScanService.Stub implements HostDevice {
    private static ActivityController<WizarPOSBarcodeActivity> screen;
    private Application app;
    private ScanParameter parameter; // the running scan's, null when none runs
    private IScanCallBack callBack;
    private ScanResult result;

    /** The barcode screen while it runs, else null. */
    public static WizarPOSBarcodeActivity screen() { return screen == null ? null : screen.get(); }

    @Override
    public void attach(Application app) {
        this.app = app;
        screen = null;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IScanService.class.getName()).setPackage("com.cloudpos.scanserver"),
                new ComponentName("com.cloudpos.scanserver", "ScanService"), this);
        watch();
    }

    private void watch() {
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && new ComponentName(app, WizarPOSBarcodeActivity.class).equals(next.getComponent()))
            screen = Robolectric.buildActivity(WizarPOSBarcodeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        if (screen != null && screen.get().isFinishing()) {
            screen.pause().stop().destroy();
            screen = null;
        }
        new Handler(Looper.getMainLooper()).postDelayed(this::watch, 20);
    }

    @Override
    public synchronized ScanResult scanBarcode(ScanParameter p) {
        parameter = p;
        result = null;
        while (result == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                return new ScanResult(-3, null);
            }
        }
        return result;
    }

    @Override
    public synchronized void startScan(ScanParameter p, IScanCallBack cb) {
        parameter = p;
        callBack = cb;
    }

    @Override
    public void stopScan() throws RemoteException { end(new ScanResult(-3, null)); }

    // ends the running scan with r: the waiting scanBarcode returns it, or the callback gets it
    private void end(ScanResult r) throws RemoteException {
        IScanCallBack cb;
        synchronized (this) {
            if (parameter == null) return;
            parameter = null;
            cb = callBack;
            callBack = null;
            result = r;
            notifyAll();
        }
        if (cb != null) cb.foundBarcode(r);
    }

    @Override
    public void handle(String[] args) throws Exception {
        Activity top = screen != null ? screen.get() : Host.activity();
        switch (args[0]) {
            case "scan":
                for (int i = 0; i < 200 && parameter == null; i++) Host.idle(10);
                if (parameter == null) throw new IllegalStateException("no scan is running");
                end(new ScanResult(1, args[1]));
                Host.idle(20);
                break;
            case "type":
                for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(args[1].toCharArray()))
                    top.dispatchKeyEvent(e);
                break;
            case "key":
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + args[1]);
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "click":
                View v = top.findViewById(app.getResources().getIdentifier(args[1], "id", app.getPackageName()));
                if (v == null || !v.isShown()) throw new IllegalStateException(args[1] + " is not on the screen");
                v.performClick();
                break;
            case "png":
                Host.idle(50);
                View root = top.getWindow().getDecorView();
                Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(b));
                File f = new File(Host.outDir(), args[1]);
                try (FileOutputStream out = new FileOutputStream(f)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Host.println("saved " + f);
                break;
            case "screen":
                if (args[1].equals("off")) screen.pause().stop();
                else screen.restart().resume();
                break;
            case "destroy":
                screen.pause().stop().destroy();
                screen = null;
                break;
            case "model":
                ShadowBuild.setModel(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
                break;
            default:
                throw new IllegalArgumentException("unknown wizarpos line " + args[0]);
        }
    }
}
