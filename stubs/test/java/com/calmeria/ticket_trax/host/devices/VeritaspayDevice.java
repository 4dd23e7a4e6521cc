/* Host side: the VeritasPay link app. device veritaspay approve|decline|cancel [CARD] [ENTRY] answers
 * the app's PAYMENT intent (OPTION PURCHASE or VOID). */
package com.calmeria.ticket_trax.host.devices;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calmeria.ticket_trax.host.HostDevice;

public class VeritaspayDevice implements HostDevice {
    public void attach(Application app) throws Exception {
        PaymentApps.attach(app);
    }

    public void handle(String[] args) {
        Intent rq = PaymentApps.request("com.veritaspay.vpilink2018");
        String order = rq.getStringExtra("ORDER_ID");
        PaymentApps c = new PaymentApps(args, order, rq.getDoubleExtra("AMOUNT", 0), rq.getStringExtra("OPTION"));
        if (c.choice.equals("cancel")) {
            PaymentApps.answer(rq, Activity.RESULT_CANCELED, null);
            return;
        }
        boolean ok = c.approved();
        PaymentApps.answer(rq, Activity.RESULT_OK, new Intent().putExtra("STATUS", ok ? "APPROVED" : "DECLINED")
                .putExtra("AUTH_NUMBER", ok ? c.auth : null).putExtra("REF_NUMBER", PaymentApps.digits(12, c.auth, order))
                .putExtra("TRACE_NUMBER", PaymentApps.digits(6, order)).putExtra("CARD_APP_NAME", c.brand).putExtra("CARD_AID", c.aid())
                .putExtra("CVM", c.method == 3 ? "PIN" : "SIGNATURE").putExtra("TVR", c.method == 3 ? "0000008000" : "0000000000")
                .putExtra("APP_CRYPTOGRAM", PaymentApps.digits(12, c.pan, order)).putExtra("RESPONSE_STATUS", ok ? "APPROVED" : "DECLINED")
                .putExtra("RESPONSE_ERR", ok ? "00" : "05").putExtra("RESPONSE_MSG", ok ? "APPROVED" : "DECLINED")
                .putExtra("CARD_METHOD", new int[] {0, 0, 1, 2}[c.method - 1]).putExtra("PIN_ENTRY", c.method == 3 ? 1 : 0)
                .putExtra("SIGNATURE", c.method < 3 ? "required" : null));
    }
}
