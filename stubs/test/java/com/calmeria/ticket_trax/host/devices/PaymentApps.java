/* Host side: Android's part for the external payment apps. Installs them (so their intents resolve,
 * Android's check on), opens ExternalPaymentActivity when the app starts it, keeps the intents the app
 * starts for the app stand-ins, and the card each host line names: CHOICE [CARD] [keyed|swipe|chip|tap] [NAME]. */
package com.calmeria.ticket_trax.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.calmeria.ticket_trax.ExternalPaymentActivity;
import com.calmeria.ticket_trax.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class PaymentApps {
    static final List<Intent> started = Collections.synchronizedList(new ArrayList<>());
    private static Application attached;

    final String choice, pan, entry, name, brand, last4, auth;
    final int method; // 1 keyed, 2 swipe, 3 chip, 4 tap

    PaymentApps(String[] args, Object... seed) {
        choice = args[0];
        pan = args.length > 1 ? args[1] : "4111111111111111";
        entry = args.length > 2 ? args[2] : "chip";
        name = args.length > 3 ? String.join(" ", Arrays.copyOfRange(args, 3, args.length)) : "J SMITH";
        method = Arrays.asList("keyed", "swipe", "chip", "tap").indexOf(entry) + 1;
        brand = pan.startsWith("4") ? "VISA" : pan.matches("5[1-5].*") ? "MASTERCARD" : pan.matches("3[47].*") ? "AMEX" : "MAESTRO";
        last4 = pan.substring(pan.length() - 4);
        auth = digits(6, pan, Arrays.toString(seed));
    }

    boolean approved() { return choice.equals("approve"); }
    String masked() { return pan.substring(0, 6) + "******" + last4; }
    String aid() { return method < 3 ? null : brand.equals("VISA") ? "A0000000031010" : brand.equals("MASTERCARD") ? "A0000000041010" : "A00000002501"; }

    /**
     * Authorization codes, reference numbers and STANs come from a hash of the seed, so the same
     * card and request always give the same digits, where a real processor issues them; the hash
     * is taken mod 10^12, padded to 12 digits, and the last n are kept, so n 6 of 000123456789
     * gives 456789.
     */
    static String digits(int n, Object... seed) {
        long h = Math.floorMod((long) Arrays.toString(seed).hashCode() * 2654435761L, 1000000000000L);
        return String.format("%012d", h).substring(12 - n);
    }

    /** Once per started app: apps installed, Android's check on, the start of every activity watched. */
    static void attach(Application app) throws Exception {
        if (attached == app)
            return;
        attached = app;
        started.clear();
        if (ExternalPaymentActivity.getInstance() != null)
            ExternalPaymentActivity.getInstance().stopActivity(); // an earlier run's
        // With this on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException as on a device, so a payment app removed by uninstall makes
        // the app's start fail.
        shadowOf(app).checkActivities(true);
        install("com.calmeria.payworks_wrapper", "com.calmeria.payworks_wrapper.AUTHORIZE_SALE",
                "com.calmeria.payworks_wrapper.AUTHORIZE_REFUND", "com.calmeria.payworks_wrapper.AUTHORIZE_VOID");
        install("com.mypos", "com.mypos.action.PAYMENT", "com.mypos.action.REFUND", "com.mypos.action.VOID");
        install("com.chargeanywhere.base", "com.chargeanywhere.base.action.PERFORM_TRANSACTION");
        install("com.veritaspay.vpilink2018", "com.veritaspay.vpilink.PAYMENT");
        install("com.pax.valitor", Intent.ACTION_VIEW);
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                ComponentName c = intent.getComponent();
                // Robolectric records started activities but does not create them, so the monitor
                // builds ExternalPaymentActivity itself on a later turn of the main looper; every
                // other start, meant for a payment app, is queued for request() instead of opening
                // anything.
                if (c != null && c.getClassName().equals(ExternalPaymentActivity.class.getName()))
                    new Handler(Looper.getMainLooper()).post(() -> Robolectric.buildActivity(ExternalPaymentActivity.class, intent).setup());
                else
                    started.add(intent);
                return null;
            }
        });
    }

    private static void install(String pkg, String... actions) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(attached.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(), launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String a : actions)
            f.addAction(a);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        if (pkg.contains("valitor"))
            f.addDataScheme("pax");
        if (pkg.contains("veritas"))
            f.addDataType("text/plain");
        shadowOf(attached.getPackageManager()).addIntentFilterForActivity(c, f);
        shadowOf(attached.getPackageManager()).addIntentFilterForActivity(c, launcher);
    }

    static void uninstall(String pkg) {
        shadowOf(attached.getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".Main"));
    }

    /** Waits (the main looper running) for a request of this package or action. */
    static Intent request(String prefix) {
        for (int i = 0; i < 1000; i++) {
            synchronized (started) {
                for (Intent intent : started)
                    if (prefix.equals(intent.getPackage()) || String.valueOf(intent.getAction()).startsWith(prefix)) {
                        started.remove(intent);
                        return intent;
                    }
            }
            Host.idle(10);
        }
        throw new IllegalStateException("the app started nothing for " + prefix);
    }

    /** Keeps a stand-in's broadcast announcing that it waits for an answer, as a request. */
    static void listen(Application app, String action) throws Exception {
        attach(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                started.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_EXPORTED);
    }

    /** The app's answer, to the activity that asked for it. */
    static void answer(Intent request, int resultCode, Intent data) {
        shadowOf(ExternalPaymentActivity.getInstance()).receiveResult(request, resultCode, data);
    }
}
