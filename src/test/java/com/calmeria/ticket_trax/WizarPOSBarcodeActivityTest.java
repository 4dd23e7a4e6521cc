/*
 * Drives the WizarPOS barcode screen through the activity's wizarPOSBarcode calls and scripted
 * device lines. A test starts the screen with status lines and lets the main looper run so its
 * timer shows it. It then sends scans, clicks, keys or typed digits and reads back the stored
 * barcode and cancel flag. WizarposDevice.screen gives the screen that is up, and null once it has
 * been stopped. Scans are stored from a separate thread, so data polls until a barcode appears,
 * and ShadowBuild model names switch on the Q1 handling.
 */
package com.calmeria.ticket_trax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.devices.WizarposDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WizarPOSBarcodeActivityTest {
    private MyNativeActivity app;

    // starts the screen with three status lines (the last numbered 00) and shows it, as the native code does
    private WizarPOSBarcodeActivity show() throws Exception {
        // Each line ends in a two-digit number; the Q1 test shows 02 going to row 0 and 03 to row
        // 1.
        Host.call(() -> { app.wizarPOSBarcodeStart(new String[] {"Ticket02", "Scan it03", "Hidden00"}); return null; });
        settle();
        Host.call(() -> { app.wizarPOSBarcodeShow(); return null; });
        settle();
        return WizarposDevice.screen();
    }

    // runs the main looper 300 ms ahead: the screen's 20 ms timer steps through its states
    private static void settle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); }

    // the barcode once the scan thread has stored it (within 2 s)
    private String data() throws Exception {
        // An empty string means no barcode yet; the value is read once more after the loop so a
        // late store is still returned.
        for (int i = 0; i < 200 && Host.call(app::wizarPOSBarcodeGetData).isEmpty(); i++) Host.idle(10);
        return Host.call(app::wizarPOSBarcodeGetData);
    }

    private String text(WizarPOSBarcodeActivity s, int id) { return ((TextView) s.findViewById(id)).getText().toString(); }

    @Test
    public void scanReadsBarcodeThroughScanServiceUntilStopped() throws Exception {
        app = Host.start();
        show();
        Host.device("wizarpos scan AB-12");
        assertEquals("AB-12", data());
        // A scan leaves the cancel flag false.
        assertFalse(Host.call(app::wizarPOSBarcodeGetCancel));

        Host.call(() -> { app.wizarPOSBarcodeStop(); return null; });
        settle();
        // After stop and a settle, no screen is left up.
        assertNull(WizarposDevice.screen());
    }

    @Test
    public void scanStartsAgainWhenTheScreenTurnsBackOn() throws Exception {
        app = Host.start();
        show();
        Host.idle(100); // the scan thread reaches the scan service
        // A scan sent after the screen goes off and on is still read, so the scan starts again.
        Host.device("wizarpos screen off");
        Host.device("wizarpos screen on");
        Host.device("wizarpos scan AB-12");
        assertEquals("AB-12", data());
    }

    @Test
    public void screenDestroyedBySystemIsNoLongerDriven() throws Exception {
        app = Host.start();
        Host.call(() -> { app.wizarPOSBarcodeStart(new String[] {"Ticket02"}); return null; });
        settle();
        WizarPOSBarcodeActivity s = WizarposDevice.screen();
        // The screen is destroyed before the show call reaches it.
        Host.device("wizarpos destroy");
        Host.call(() -> { app.wizarPOSBarcodeShow(); return null; });
        settle();
        // its timer ended with it, so the show reaches no destroyed screen
        assertEquals(View.INVISIBLE, s.findViewById(R.id.lScanScreenLayout).getVisibility());
    }

    @Test
    public void q1ShowsLinesByNumberAndKeepsLettersAndDigits() throws Exception {
        ShadowBuild.setModel("WIZARHAND Q1");
        app = Host.start();
        WizarPOSBarcodeActivity s = show();
        // line NN goes to the row tagged NN - 2
        assertEquals("Ticket", text(s, R.id.tScanLine0));
        assertEquals("Scan it", text(s, R.id.tScanLine1));
        Host.device("wizarpos scan AB-12");
        // On Q1 the hyphen in AB-12 is dropped; the earlier test without Q1 keeps it.
        assertEquals("AB12", data());
    }

    @Test
    public void typedNumberIsReadOnEnter() throws Exception {
        app = Host.start();
        WizarPOSBarcodeActivity s = show();
        Host.device("wizarpos click btnType");
        settle();
        assertEquals("Scan it", text(s, R.id.tTypeLine1));
        Host.device("wizarpos key ENTER"); // nothing typed yet: ignored
        assertTrue(s.findViewById(R.id.lTypeScreenLayout).isShown());
        Host.device("wizarpos type 4711");
        // Typing clears that line and shows the digits, but nothing is stored until ENTER.
        assertEquals("", text(s, R.id.tTypeLine1));
        assertEquals("4711", text(s, R.id.tBarcodeNumber));
        assertEquals("", Host.call(app::wizarPOSBarcodeGetData));
        Host.device("wizarpos key ENTER");
        assertEquals("4711", Host.call(app::wizarPOSBarcodeGetData));
        // ENTER stores the typed number and hides the typing layout.
        assertFalse(s.findViewById(R.id.lTypeScreenLayout).isShown());
    }

    @Test
    public void cancelWorksOnEachScreenAndFreezesTheScreen() throws Exception {
        app = Host.start();
        WizarPOSBarcodeActivity s = show();
        Host.device("wizarpos click btnScanCancel");
        // Cancel sets the flag, and a later click on btnType leaves the scan layout showing.
        assertTrue(Host.call(app::wizarPOSBarcodeGetCancel));
        Host.device("wizarpos click btnType");
        settle();
        assertTrue(s.findViewById(R.id.lScanScreenLayout).isShown());
        Host.call(() -> { app.wizarPOSBarcodeStop(); return null; });
        settle();

        show();
        // A new show starts with the cancel flag false again.
        assertFalse(Host.call(app::wizarPOSBarcodeGetCancel));
        Host.device("wizarpos click btnType");
        settle();
        Host.device("wizarpos click btnTypeCancel");
        assertTrue(Host.call(app::wizarPOSBarcodeGetCancel));
    }

    @Test
    public void lightButtonTogglesCaptionAndScannerLight() throws Exception {
        ShadowBuild.setModel("WIZARHAND_Q1");
        app = Host.start();
        WizarPOSBarcodeActivity s = show();
        assertEquals("LIGHT ON", text(s, R.id.btnCameraLight));
        Host.device("wizarpos click btnCameraLight");
        assertEquals("LIGHT OFF", text(s, R.id.btnCameraLight));
        Host.device("wizarpos click btnCameraLight");
        assertEquals("LIGHT ON", text(s, R.id.btnCameraLight));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last two broadcasts carry overlay_config true and then false, one for each click.
        assertTrue(sent.get(sent.size() - 2).getBooleanExtra("overlay_config", false));
        assertFalse(sent.get(sent.size() - 1).getBooleanExtra("overlay_config", true));
    }
}
