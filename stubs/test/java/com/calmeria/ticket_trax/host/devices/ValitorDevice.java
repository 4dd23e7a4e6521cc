/* Host side: the Valitor payment app. device valitor approve|decline|cancel|deny [CARD] [ENTRY] [NAME]
 * answers the app's pax://payment request by opening its callback URI; an approval also writes the
 * result file the URI names. A REVERSAL approves only while the last approved payment stands. */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.calmeria.ticket_trax.ExternalPaymentActivity;
import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class ValitorDevice implements HostDevice {
    private String last;

    public void attach(Application app) throws Exception {
        PaymentApps.attach(app);
    }

    public void handle(String[] args) throws Exception {
        Uri rq = PaymentApps.request(Intent.ACTION_VIEW).getData();
        String type = rq.getQueryParameter("paymentType"), trx = rq.getQueryParameter("callerTrxId");
        PaymentApps c = new PaymentApps(args, trx, rq.getQueryParameter("amount"), type);
        Uri.Builder out = Uri.parse(rq.getQueryParameter("uri")).buildUpon();
        boolean ok = c.approved() && (!type.equals("REVERSAL") || last != null);
        if (c.choice.equals("cancel") || c.choice.equals("deny")) {
            out.appendQueryParameter("result", "NOT_DEFINED")
                    .appendQueryParameter("message", c.choice.equals("cancel") ? "Cancelled by user" : "Authorization denied");
        } else if (!ok) {
            out.appendQueryParameter("result", "DECLINED").appendQueryParameter("message", c.approved() ? "Nothing to reverse" : "Declined");
        } else {
            last = type.equals("PAYMENT") ? trx : type.equals("REVERSAL") ? null : last;
            boolean chip = c.method == 3;
            JSONObject json = new JSONObject().put("cardholderName", c.name).put("maskedPan", c.masked())
                    .put("authorizationCode", c.auth).put("cardInputType", new String[] {"MAN", "MAG", "ICC", "CLI"}[c.method - 1])
                    .put("applicationID", c.aid()).put("applicationLabel", c.brand).put("onlineID", PaymentApps.digits(12, c.auth, trx))
                    .put("actionCode", "000").put("tvr", chip ? "0000008000" : "0000000000").put("tsi", chip ? "E800" : "0000")
                    .put("tc", PaymentApps.digits(12, trx, c.pan)).put("receipt", chip ? "PIN verified" : "Signature");
            File file = new File(Host.outDir(), "valitor-" + trx + ".json");
            Files.write(file.toPath(), json.toString().getBytes());
            out.appendQueryParameter("result", "APPROVED").appendQueryParameter("optResult", Uri.fromFile(file).toString());
        }
        Robolectric.buildActivity(ExternalPaymentActivity.class, new Intent(Intent.ACTION_VIEW, out.build())).setup();
    }
}
