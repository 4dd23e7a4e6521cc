/* Host side: the Clover merchant account (content://com.clover.merchants/accounts) and the customer at
 * the Clover payment service: device cloverpay approve|decline [CARD] [keyed|swipe|chip|tap] [NAME]
 * answers the payment connector's waiting sale, refund or void; device cloverpay disconnect drops it. */
package com.calmeria.ticket_trax.host.devices;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.calmeria.ticket_trax.host.HostDevice;
import com.clover.connector.sdk.v3.PaymentConnector;

public class CloverpayDevice implements HostDevice {
    private Application app;

    public void attach(Application app) throws Exception {
        this.app = app;
        PaymentApps.listen(app, PaymentConnector.ACTION_REQUEST);
        CloverprinterDevice.provide(app, new CloverprinterDevice.Provider() {
            @Override
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"account_name"});
                cursor.addRow(new Object[] {"merchant@" + app.getPackageName()});
                return cursor;
            }
        }, "com.clover.merchants");
    }

    public void handle(String[] args) {
        PaymentApps.request(PaymentConnector.ACTION_REQUEST);
        PaymentApps c = new PaymentApps(args);
        app.sendBroadcast(new Intent(PaymentConnector.ACTION_CUSTOMER).putExtra("approve", c.approved()).putExtra("card", c.pan)
                .putExtra("entry", new String[] {"KEYED", "SWIPED", "EMV_CONTACT", "EMV_CONTACTLESS"}[c.method - 1]).putExtra("name", c.name)
                .putExtra("disconnect", c.choice.equals("disconnect")));
    }
}
