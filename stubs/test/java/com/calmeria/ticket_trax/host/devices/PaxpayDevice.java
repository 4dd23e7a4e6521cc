/* Host side: the payment app of a PAX terminal behind POSLink's AIDL link. device paxpay
 * approve|decline|timeout|error [CARD] [keyed|swipe|chip|tap|scan] answers the waiting ProcessTrans
 * (timeout: no card presented, the terminal's result 100001; error: the link fails). */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;
import android.content.Intent;

import com.calmeria.ticket_trax.host.HostDevice;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;

public class PaxpayDevice implements HostDevice {
    private Application app;

    public void attach(Application app) throws Exception {
        this.app = app;
        PaymentApps.listen(app, PaymentRequest.ACTION_REQUEST);
    }

    public void handle(String[] args) {
        PaymentApps.request(PaymentRequest.ACTION_REQUEST);
        PaymentApps c = new PaymentApps(args);
        app.sendBroadcast(new Intent(PaymentResponse.ACTION_TERMINAL).putExtra("answer", c.choice).putExtra("card", c.pan).putExtra("entry", c.entry));
    }
}
