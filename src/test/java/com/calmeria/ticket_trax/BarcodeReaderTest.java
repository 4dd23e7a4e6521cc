/*
 * Drives MyNativeActivity's barcode-reader calls on Robolectric. Host.call runs each call, and
 * Host.device plays the scanner's side. Each test initializes the Android layer and the reader
 * with the same type number, then checks integer statuses. In these cases 1 is success, 43 no
 * input yet, 3 a failed or unanswered request, and 45 an unknown type; type 26 gives 11602 when
 * opening fails and 11603 when closing fails.
 */
package com.calmeria.ticket_trax;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calmeria.ticket_trax.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderTest {
    private MyNativeActivity a;

    @Before
    public void start() throws Exception { a = Host.start(); }

    /**
     * Both values are boxed, so an int expectation matches only an Integer result, not a Long or a
     * String.
     */
    private static void is(Object expected, Callable<?> c) throws Exception { assertEquals(expected, Host.call(c)); }

    private void init(int type) throws Exception {
        Host.call(() -> a.initializeAndroidLayer(type));
        is(1, () -> a.barcodeReaderInitialize(type));
    }

    private void scan(int type, String device) throws Exception {
        init(type);
        is(1, a::barcodeReaderEnableReader);
        // 43 before any scan shows input is polled, not waited for; after the scan the same call
        // gives 1 and the number can be read.
        is(43, a::barcodeReaderGetInput);
        Host.device(device + " scan 4006381333931");
        is(1, a::barcodeReaderGetInput);
        is("4006381333931", a::barcodeReaderGetBarcodeNumber);
        is(1, a::barcodeReaderDisableReader);
    }

    @Test public void pidion() throws Exception { scan(18, "pidionscanner"); }
    @Test public void janam() throws Exception { scan(21, "janamscanner"); }
    @Test public void pax() throws Exception { scan(26, "paxscanner"); }
    @Test public void munbyn() throws Exception { scan(27, "munbynscanner"); }

    @Test
    public void pidionFailedRequestGives3() throws Exception {
        init(18);
        Host.device("pidionscanner fail");
        is(3, a::barcodeReaderEnableReader);
        is(3, a::barcodeReaderGetInput);
    }

    @Test
    public void pidionServiceThatNeverAnswersGives3() throws Exception {
        init(18);
        Host.device("pidionscanner silent");
        // The enable call has to give up with 3 by itself, within the limit passed to
        // MagReaderTest.late.
        assertEquals(3, (int) MagReaderTest.late(a::barcodeReaderEnableReader, 10000));
    }

    @Test
    public void paxOpenAndCloseFailures() throws Exception {
        init(26);
        Host.device("paxscanner busy");
        is(11602, a::barcodeReaderEnableReader);
        Host.device("paxscanner free");
        is(1, a::barcodeReaderEnableReader);
        is(1, a::barcodeReaderDisableReader);
        // A second disable, on a reader already closed, gives 11603.
        is(11603, a::barcodeReaderDisableReader);
    }

    @Test
    public void unreadableScansAreIgnored() throws Exception {
        init(21);
        is(1, a::barcodeReaderEnableReader);
        Host.device("janamscanner fail");
        is(43, a::barcodeReaderGetInput);
        init(27);
        is(1, a::barcodeReaderEnableReader);
        // Lengths of -1 and 4 against a 3-byte payload; neither broadcast may count as a scan, and
        // idling 50 ms lets the looper deliver both first.
        for (int length : new int[] {-1, 4})
            a.sendBroadcast(new Intent("scan.rcv.message").putExtra("barocode", new byte[3]).putExtra("length", length));
        Host.idle(50);
        is(43, a::barcodeReaderGetInput);
    }

    @Test
    public void unknownReaderTypeGives45() throws Exception {
        is(45, () -> a.barcodeReaderInitialize(99));
    }
}
