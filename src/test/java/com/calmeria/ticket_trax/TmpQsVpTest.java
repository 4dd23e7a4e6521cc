package com.calmeria.ticket_trax;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calmeria.ticket_trax.controller.external_payments.*;
import com.calmeria.ticket_trax.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpQsVpTest {
    @Test
    public void quickSaleAndVeritasPay() throws Exception {
        MyNativeActivity a = Host.start();
        a.startActivity(new Intent(a, ExternalPaymentActivity.class));   // the activity the payment apps answer to
        ExternalPayment_QuickSale qs = new ExternalPayment_QuickSale();
        qs.initialize();
        ExternalPaymentRequest rq = new ExternalPaymentRequest();
        rq.iTransactionType = 1;
        rq.lGrandTotal = 1250;
        rq.sTerminalTransactionID = "INV-1";
        Host.call(() -> qs.authorizeTransaction(rq));
        Host.device("quicksale approve 4111111111111111 keyed ANN LEE");
        ExternalPaymentResponse r = qs.getTransactionData();
        System.out.println("QS " + r.iTransactionResultCode + " " + r.sAuthorizationCode + " " + r.sAccountName + " " + r.sResponseMessage + " " + r.cAVSResponseCode + " " + qs.getExternalPaymentAppResult());

        ExternalPayment_VeritasPay vp = new ExternalPayment_VeritasPay();
        vp.initialize();
        Host.call(() -> vp.authorizeTransaction(rq));
        Host.device("veritaspay approve 5500000000000004 chip");
        r = vp.getTransactionData();
        System.out.println("VP " + r.iTransactionResultCode + " " + r.sAuthorizationCode + " " + r.sEMVApplicationIdentifier + " " + r.sEMVApplicationName + " " + r.sResponseCode + " " + vp.getExternalPaymentAppResult());
    }
}
