/*
 * Host side: the QuickSale and VeritasPay example. Starts the app under Robolectric, makes a QuickSale sale and a
 * VeritasPay sale, each answered by that app's stand-in, and prints each result. Arguments: the total in cents
 * (1250), then the stand-ins' answer words (approve), as for "device quicksale" and "device veritaspay":
 * mvn -q -B test-compile exec:java -Dexec.mainClass=com.calmeria.ticket_trax.host.PaymentAppsExample -Dexec.args="1999 decline"
 */
package com.calmeria.ticket_trax.host;

import android.content.Intent;

import com.calmeria.ticket_trax.ExternalPaymentActivity;
import com.calmeria.ticket_trax.MyNativeActivity;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPaymentRequest;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPaymentResponse;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPayment_QuickSale;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPayment_VeritasPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentAppsExample {
    public static void main(String[] args) {
        System.setProperty("host.args", String.join(" ", args));
        HostExample.runExample(PaymentAppsExample.class);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("host.args", "").trim().split("\\s+", 2);
        String answer = args.length > 1 ? args[1] : "approve";
        MyNativeActivity a = Host.start();
        a.startActivity(new Intent(a, ExternalPaymentActivity.class));   // the activity the payment apps answer to
        ExternalPaymentRequest rq = new ExternalPaymentRequest();
        rq.iTransactionType = 1;                                          // sale
        rq.lGrandTotal = args[0].isEmpty() ? 1250 : Long.parseLong(args[0]);
        rq.sTerminalTransactionID = "INV-1";

        ExternalPayment_QuickSale qs = new ExternalPayment_QuickSale();
        qs.initialize();
        Host.call(() -> qs.authorizeTransaction(rq));                     // opens the QuickSale app by intent
        Host.device("quicksale " + answer);
        print("QuickSale", qs.getTransactionData());

        ExternalPayment_VeritasPay vp = new ExternalPayment_VeritasPay();
        vp.initialize();
        Host.call(() -> vp.authorizeTransaction(rq));                     // opens the VeritasPay link app
        Host.device("veritaspay " + answer);
        print("VeritasPay", vp.getTransactionData());
    }

    private static void print(String app, ExternalPaymentResponse r) {
        Host.println(app + ": result " + r.iTransactionResultCode + ", authorization " + r.sAuthorizationCode
                + ", account name " + r.sAccountName + ", reference " + r.sReferenceNumber
                + ", response " + r.sResponseCode + " " + r.sResponseMessage);
    }
}
