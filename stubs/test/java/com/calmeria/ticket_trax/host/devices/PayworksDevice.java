/* Host side: the Payworks wrapper app. device payworks approve|decline|cancel [CARD] [ENTRY] answers the
 * app's AUTHORIZE_SALE / REFUND / VOID intent (a void approves only a sale it approved, by reference);
 * device payworks uninstall removes the app. */
package com.calmeria.ticket_trax.host.devices;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calmeria.ticket_trax.host.HostDevice;

import java.util.HashSet;
import java.util.Set;

public class PayworksDevice implements HostDevice {
    private static final String APP = "com.calmeria.payworks_wrapper";
    private final Set<String> sales = new HashSet<>();

    public void attach(Application app) throws Exception {
        PaymentApps.attach(app);
    }

    public void handle(String[] args) {
        if (args[0].equals("uninstall")) {
            PaymentApps.uninstall(APP);
            return;
        }
        Intent rq = PaymentApps.request(APP);
        String id = rq.getStringExtra("TransactionID"), action = rq.getAction();
        PaymentApps c = new PaymentApps(args, id, rq.getLongExtra("Amount", 0), action);
        if (c.choice.equals("cancel")) {
            PaymentApps.answer(rq, Activity.RESULT_CANCELED, null);
            return;
        }
        String ref = action.endsWith("VOID") ? rq.getStringExtra("OriginalTransactionReferenceID") : "PW" + c.auth + id;
        // Approval depends only on the host line and the sale references kept in sales: a void
        // succeeds once per approved sale, and a refund is approved without any check.
        boolean ok = c.approved() && (action.endsWith("VOID") ? sales.remove(ref) : !action.endsWith("SALE") || sales.add(ref));
        Intent data = new Intent().putExtra("TransactionResult", ok ? 1 : 3);
        if (ok)
            data.putExtra("AccountNumber", c.masked()).putExtra("AuthorizationCode", c.auth).putExtra("CardCapturedMethod", c.method)
                    .putExtra("EMVApplicationIdentifier", c.aid()).putExtra("EMVApplicationName", c.brand)
                    .putExtra("OriginalTransactionReferenceID", ref).putExtra("SignatureRequired", c.method < 3)
                    .putExtra("VerifiedByPIN", c.method == 3);
        PaymentApps.answer(rq, Activity.RESULT_OK, data);
    }
}
