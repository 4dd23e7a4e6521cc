/* Host side: the myPOS payment app. device mypos approve|decline|cancel [CARD] [ENTRY] [NAME] answers the
 * app's PAYMENT / REFUND / VOID intent; a void finds the payment it approved by authorization code and
 * answers with its amount, or with status 5 (not found). device mypos dcc RATE CURRENCY: the next
 * approval was converted at RATE into CURRENCY (dynamic currency conversion). */
package com.calmeria.ticket_trax.host.devices;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calmeria.ticket_trax.host.HostDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyposDevice implements HostDevice {
    private final Map<String, Double> payments = new HashMap<>();
    private String[] dcc;

    public void attach(Application app) throws Exception {
        PaymentApps.attach(app);
    }

    public void handle(String[] args) {
        if (args[0].equals("dcc")) {
            dcc = args;
            return;
        }
        Intent rq = PaymentApps.request("com.mypos");
        String action = rq.getAction(), code = rq.getStringExtra("authorization_code");
        boolean isVoid = action.endsWith("VOID");
        double amount = isVoid ? payments.getOrDefault(code, 0.0) : rq.getDoubleExtra("amount", 0);
        PaymentApps c = new PaymentApps(args, rq.getStringExtra("foreign_transaction_id"), amount, action);
        if (c.choice.equals("cancel")) {
            PaymentApps.answer(rq, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent data = new Intent().putExtra("status", isVoid && amount == 0 ? 5 : 0).putExtra("transaction_approved", c.approved());
        if (!c.approved())
            data.putExtra("status_text", "Declined by issuer");
        else if (amount > 0) {
            if (isVoid)
                payments.remove(code);
            else if (action.endsWith("PAYMENT"))
                payments.put(c.auth, amount);
            // The TVR, TSI and CVM are fixed values for chip versus every other entry mode, not
            // results of real terminal checks.
            data.putExtra("amount", amount).putExtra("authorization_code", isVoid ? code : c.auth).putExtra("card_brand", c.brand)
                    .putExtra("card_entry_mode", new String[] {"ENTRY_MODE_MANUAL", "ENTRY_MODE_MAGSTR", "ENTRY_MODE_EMV", "ENTRY_MODE_CONTACTLESS"}[c.method - 1])
                    .putExtra("cardholder_name", c.name).putExtra("date_time", new SimpleDateFormat("yyMMddHHmmss").format(new Date()))
                    .putExtra("AID", c.aid()).putExtra("application_name", c.brand).putExtra("CVM", c.method == 3 ? "P" : "S")
                    .putExtra("TSI", c.method == 3 ? "E800" : "0000").putExtra("TVR", c.method == 3 ? "0000008000" : "0000000000")
                    .putExtra("pan", c.pan.substring(0, 6) + "-******-" + c.last4).putExtra("reference_number", PaymentApps.digits(12, c.auth))
                    .putExtra("response_code", "00").putExtra("signature_required", c.method != 3)
                    .putExtra("STAN", Integer.parseInt(PaymentApps.digits(6, c.auth, c.pan)));
            if (dcc != null)
                data.putExtra("dcc_available", true).putExtra("exchange_rate", Double.parseDouble(dcc[1])).putExtra("currency_dcc", dcc[2])
                        .putExtra("amount_dcc", Math.round(amount * Double.parseDouble(dcc[1]) * 100) / 100.0);
            dcc = null;
        }
        PaymentApps.answer(rq, Activity.RESULT_OK, data);
    }
}
