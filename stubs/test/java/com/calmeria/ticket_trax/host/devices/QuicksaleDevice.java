/* Host side: the QuickSale payment app. device quicksale approve|decline|cancel [CARD] [ENTRY] [NAME]
 * answers the app's PERFORM_TRANSACTION intent (transactionType 1 sale, 6 return). */
package com.calmeria.ticket_trax.host.devices;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calmeria.ticket_trax.host.HostDevice;

public class QuicksaleDevice implements HostDevice {
    public void attach(Application app) throws Exception {
        PaymentApps.attach(app);
    }

    public void handle(String[] args) {
        Intent rq = PaymentApps.request("com.chargeanywhere");
        String amount = rq.getStringExtra("saleAmount");
        PaymentApps c = new PaymentApps(args, rq.getStringExtra("invoiceNumber"), amount, rq.getIntExtra("transactionType", 0));
        if (c.choice.equals("cancel")) {
            PaymentApps.answer(rq, Activity.RESULT_CANCELED, null);
            return;
        }
        boolean ok = c.approved();
        Intent data = new Intent().putExtra("cardNumber", c.masked()).putExtra("cardHolderName", c.name)
                .putExtra("responseCode", ok ? "000" : "005").putExtra("processorResponseCode", ok ? "00" : "05")
                .putExtra("responseText", ok ? "APPROVED" : "DECLINED").putExtra("authorizedAmount", ok ? amount : "0.00")
                .putExtra("approvalCode", ok ? c.auth : null).putExtra("transactionId", PaymentApps.digits(9, c.auth, amount))
                .putExtra("processorReferenceNumber", PaymentApps.digits(12, c.auth)).putExtra("tipAmount", "0.00");
        if (c.method == 1)
            data.putExtra("avsResult", "Y").putExtra("cvvResult", "M");
        PaymentApps.answer(rq, Activity.RESULT_OK, data);
    }
}
