/*
 * Runs MyNativeActivity's external-payment calls against payment apps and terminals that
 * Host.device plays. start picks the Android layer and the payment workflow. pay starts the
 * authorization on its own thread because that call blocks until answered; the test then plays the
 * app's answer and collects the return through result. In these cases a return of 2 goes with
 * cancels, and 30600 to 30603 or 35 with requests refused before any app answers. A return of 1
 * leaves the outcome to externalPaymentGetResultCode, where 1 is approval, 3 a decline and 4 a
 * lost connection.
 */
package com.calmeria.ticket_trax;

import static com.calmeria.ticket_trax.host.Host.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calmeria.ticket_trax.controller.external_payments.ExternalPaymentRequest;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPaymentResponse;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPayment_QuickSale;
import com.calmeria.ticket_trax.controller.external_payments.ExternalPayment_VeritasPay;
import com.calmeria.ticket_trax.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

/** External payments through MyNativeActivity; the devices play the payment apps and terminals. */
@RunWith(RobolectricTestRunner.class)
public class ExternalPaymentTest {
    private MyNativeActivity a;
    private FutureTask<Integer> pending;

    private void start(int layer, int workflow) throws Exception {
        a = Host.start();
        Host.call(() -> a.initializeAndroidLayer(layer));
        assertEquals(1, (int) Host.call(() -> a.externalPaymentInitialize(workflow)));
    }

    /** Starts an authorization as native code does: on its own thread, blocking until answered. */
    private void pay(int type, int tender, long total, String... s) {
        // Padding to five with nulls lets callers pass only the leading strings; a missing fifth
        // becomes "" rather than null.
        String[] v = Arrays.copyOf(s, 5);
        pending = new FutureTask<>(() -> a.externalPaymentAuthorizeTransaction(2024, (byte) 5, (byte) 17, (byte) 10, (byte) 30,
                (byte) 0, v[0], v[1], v[2], null, "M1", "SECRET", v[3], "T1", "TX1", v[4] == null ? "" : v[4], 0, type, tender, total, "EUR", 7));
        // On a separate thread so the test thread stays free to play the app's answer.
        new Thread(pending).start();
    }

    private int result() throws Exception {
        // get blocks until the authorization returns; running it through Host.call delivers its
        // value or rethrows its failure.
        return Host.call(pending::get);
    }

    /** Waits up to three seconds, the looper running, for the authorization to end. */
    private boolean ends() {
        for (int i = 0; i < 300 && !pending.isDone(); i++)
            Host.idle(10);
        // false means the call was still blocked when the wait ran out.
        return pending.isDone();
    }

    /**
     * A plain sale of 1250 with transaction type 1 and tender 1, answered as given.
     */
    private int sale(String answer) throws Exception {
        pay(1, 1, 1250);
        device(answer);
        return result();
    }

    @Test
    public void cloverSaleThenVoid() throws Exception {
        start(25, 4);
        assertEquals(1, sale("cloverpay approve 5500000000000004 chip"));
        assertEquals(1, a.externalPaymentGetResultCode());
        assertEquals(1250, a.externalPaymentGetApprovedAmount());
        // This workflow masks all but the last four digits; capture method 3 is chip and account
        // type 10001 goes with this card.
        assertEquals("************0004", a.externalPaymentGetAccountNumber());
        assertEquals("A0000000041010", a.externalPaymentGetEMVApplicationIdentifier());
        assertEquals(3, a.externalPaymentGetCardCaptureMethod());
        assertEquals(10001, a.externalPaymentGetCardAccountType());
        assertTrue(a.externalPaymentGetVerifiedByPin());
        // The two host data values from the sale are passed back in the void below (type 8), with
        // "R1", which returns as the reference number.
        String payment = a.externalPaymentGetHostDataOne(), order = a.externalPaymentGetHostDataTwo();

        // Initialized again before each new transaction so no earlier result is read.
        a.externalPaymentInitialize(4);
        pay(8, 1, 1250, "123456", payment, order, "R1");
        device("cloverpay approve");
        assertEquals(1, result());
        assertEquals(1, a.externalPaymentGetResultCode());
        assertEquals("R1", a.externalPaymentGetReferenceNumber());
    }

    @Test
    public void cloverDisconnectEndsTheWaitUnapproved() throws Exception {
        start(25, 4);
        pay(1, 1, 1250);
        device("cloverpay disconnect");
        // A disconnect must end the blocked call within three seconds, with result code 4, and the
        // next sale must still work.
        assertTrue(ends());
        assertEquals(1, result());
        assertEquals(4, a.externalPaymentGetResultCode());
        a.externalPaymentInitialize(4);
        assertEquals(1, sale("cloverpay approve"));
        assertEquals(1, a.externalPaymentGetResultCode());
    }

    @Test
    public void paxSale() throws Exception {
        start(26, 6);
        assertEquals(1, sale("paxpay approve 4111111111111111 chip"));
        assertEquals(1, a.externalPaymentGetResultCode());
        assertEquals(1250, a.externalPaymentGetApprovedAmount());
        // This workflow keeps the first six and last four digits with four asterisks between.
        assertEquals("411111****1111", a.externalPaymentGetAccountNumber());
        assertEquals(3, a.externalPaymentGetCardCaptureMethod());
        assertEquals("A0000000031010", a.externalPaymentGetEMVApplicationIdentifier());
        assertEquals("0000008000", a.externalPaymentGetEMVTerminalVerifcationResults());
        assertTrue(a.externalPaymentGetVerifiedByPin());
        // an entry mode this code does not map (the scanner) still reports the approved sale
        a.externalPaymentInitialize(6);
        assertEquals(1, sale("paxpay approve 4111111111111111 scan"));
        assertEquals(1, a.externalPaymentGetResultCode());
        // Capture method 0 stands for an entry mode with no mapping.
        assertEquals(0, a.externalPaymentGetCardCaptureMethod());
        assertEquals("411111****1111", a.externalPaymentGetAccountNumber());
        assertEquals("APPROVED", a.externalPaymentGetResponseMessage());
    }

    @Test
    public void payworksSaleThenDeclineAndCancel() throws Exception {
        start(26, 7);
        assertEquals(1, sale("payworks approve 4111111111111111 keyed"));
        assertEquals(1, a.externalPaymentGetResultCode());
        assertEquals("411111******1111", a.externalPaymentGetAccountNumber());
        assertEquals(1, a.externalPaymentGetCardCaptureMethod());
        // Keyed entry (capture method 1) with a signature required.
        assertTrue(a.externalPaymentGetSignatureRequired());
        a.externalPaymentInitialize(7);
        assertEquals(1, sale("payworks decline"));
        assertEquals(3, a.externalPaymentGetResultCode());
        a.externalPaymentInitialize(7);
        // A cancel returns 2 instead of 1.
        assertEquals(2, sale("payworks cancel"));
    }

    @Test
    public void valitorSaleThenCancelAndDenial() throws Exception {
        start(26, 8);
        assertEquals(1, sale("valitor approve 4111111111111111 tap ANN LEE"));
        assertEquals(1, a.externalPaymentGetResultCode());
        assertEquals("ANN LEE", a.externalPaymentGetAccountName());
        assertEquals("411111******1111", a.externalPaymentGetAccountNumber());
        // Tap entry is capture method 4, and the cardholder name comes back as sent.
        assertEquals(4, a.externalPaymentGetCardCaptureMethod());
        assertEquals("A0000000031010", a.externalPaymentGetEMVApplicationIdentifier());
        a.externalPaymentInitialize(8);
        assertEquals(2, sale("valitor cancel"));
        a.externalPaymentInitialize(8);
        assertEquals(1, sale("valitor deny"));
        assertEquals(3, a.externalPaymentGetResultCode());
        // A denial returns 1; the decline shows as result code 3 with the app's message.
        assertEquals("Authorization denied", a.externalPaymentGetResponseMessage());
    }

    @Test
    public void myposSale() throws Exception {
        start(26, 9);
        assertEquals(1, sale("mypos approve 5500000000000004 chip"));
        assertEquals(1, a.externalPaymentGetResultCode());
        assertEquals(1250, a.externalPaymentGetApprovedAmount());
        assertEquals("550000******0004", a.externalPaymentGetAccountNumber());
        assertEquals(10001, a.externalPaymentGetCardAccountType());
        assertTrue(a.externalPaymentGetVerifiedByPin());
        // 19.99 and its conversion at 0.9 (17.99) come back as doubles, and keep every cent
        a.externalPaymentInitialize(9);
        device("mypos dcc 0.9 GBP");
        pay(1, 1, 1999);
        device("mypos approve");
        assertEquals(1, result());
        assertEquals(1999, a.externalPaymentGetApprovedAmount());
        // The converted amount and its currency are set on the device before the payment starts.
        assertEquals(1799, a.externalPaymentGetDCCAmount());
        assertEquals("GBP", a.externalPaymentGetDCCCurrencyCode());
    }

    @Test
    public void unsupportedWorkflowAndType() throws Exception {
        a = Host.start();
        a.initializeAndroidLayer(17);
        // Layer 17 refuses workflow 4 with 30600, and so does layer 26 after workflow 7 was set.
        assertEquals(30600, a.externalPaymentInitialize(4));
        start(26, 7);
        assertEquals(30600, a.externalPaymentInitialize(4));
        pay(3, 1, 100);
        // Transaction type 3 under workflow 7 ends with 35 before any app answers.
        assertEquals(35, result());
    }

    @Test
    public void paxRefusesTenderAndTypeAndReportsTimeoutAndError() throws Exception {
        start(26, 6);
        pay(1, 3, 1250);
        // Tender 3 gives 30601 and type 3 gives 30602; a terminal timeout returns 4 and an error
        // returns 3.
        assertEquals(30601, result());
        pay(3, 1, 1250);
        assertEquals(30602, result());
        assertEquals(4, sale("paxpay timeout"));
        assertEquals(3, sale("paxpay error"));
    }

    @Test
    public void appNotInstalled() throws Exception {
        start(26, 7);
        device("payworks uninstall");
        pay(1, 1, 1250);
        // An uninstalled payment app gives 30603.
        assertEquals(30603, result());
    }

    @Test
    public void myposVoidNotFoundIsRetriedAsRefund() throws Exception {
        start(26, 9);
        // A void of 990 with two answers played; the getters then report the second answer's total
        // and its tap capture (4).
        pay(8, 1, 990, "777777", "240517103000", null, null, "12");
        device("mypos approve");
        device("mypos approve 4111111111111111 tap");
        assertEquals(1, result());
        assertEquals(990, a.externalPaymentGetApprovedAmount());
        assertEquals(4, a.externalPaymentGetCardCaptureMethod());
    }

    /** QuickSale and VeritasPay, reached as in PaymentAppsExample; each transaction reads only its own answer. */
    @Test
    public void quickSaleAndVeritasPayReportEachTransactionAlone() throws Exception {
        a = Host.start();
        // ExternalPaymentActivity, where the payment apps' results arrive, is started before
        // either class runs.
        a.startActivity(new Intent(a, ExternalPaymentActivity.class));
        ExternalPaymentRequest rq = new ExternalPaymentRequest();
        rq.iTransactionType = 1;
        rq.lGrandTotal = 1250;
        rq.sTerminalTransactionID = "INV-1";
        ExternalPayment_QuickSale qs = new ExternalPayment_QuickSale();
        qs.initialize();
        Host.call(() -> qs.authorizeTransaction(rq));
        device("quicksale approve 4111111111111111 keyed");
        ExternalPaymentResponse r = qs.getTransactionData();
        assertEquals(1, r.iTransactionResultCode);
        // The keyed approval also carries AVS code 'Y' and CVV2 code 'M'.
        assertEquals('Y', r.cAVSResponseCode);
        assertEquals('M', r.cCVV2ResponseCode);
        // After initialize, the cancelled transaction shows result 3 and no authorization code,
        // not the earlier approval's.
        qs.initialize();
        Host.call(() -> qs.authorizeTransaction(rq));
        device("quicksale cancel");
        r = qs.getTransactionData();
        assertEquals(3, r.iTransactionResultCode);
        assertNull(r.sAuthorizationCode);

        ExternalPayment_VeritasPay vp = new ExternalPayment_VeritasPay();
        vp.initialize();
        Host.call(() -> vp.authorizeTransaction(rq));
        device("veritaspay approve");
        r = vp.getTransactionData();
        assertEquals(1, r.iTransactionResultCode);
        assertEquals("APPROVED", r.sResponseMessage);
        vp.initialize();
        Host.call(() -> vp.authorizeTransaction(rq));
        device("veritaspay cancel");
        r = vp.getTransactionData();
        assertEquals(3, r.iTransactionResultCode);
        assertNull(r.sAuthorizationCode);
        vp.initialize();
        // A type 8 decline gives result 3 and the message "DECLINED".
        rq.iTransactionType = 8;
        Host.call(() -> vp.authorizeTransaction(rq));
        device("veritaspay decline");
        r = vp.getTransactionData();
        assertEquals(3, r.iTransactionResultCode);
        assertEquals("DECLINED", r.sResponseMessage);
    }
}
