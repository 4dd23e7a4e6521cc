/*
 * Drives the activity's magnetic-stripe reader calls and checks the card data each reader type
 * reports. Each test enables a reader type through magReaderEnableReader on the Host call path,
 * sends a scripted device line through Host.device, then reads the result code and the track, KSN
 * and expiry getters. swipe checks the input code before and after one device line, and a test
 * enables again before its next swipe. frame builds the hex frames for the encrypted reader tests
 * and can spoil the declared length or the sum byte. late lets a call that waits on the main
 * looper's clock run to its end.
 */
package com.calmeria.ticket_trax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.common.Utils;
import com.calmeria.ticket_trax.host.devices.WisepadDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.HexFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagReaderTest {
    /**
     * T1 is 42 characters and T2 is 32; in 8-byte blocks these pad to the 48 and 32 that the
     * encrypted tests expect.
     */
    static final String T1 = "%B4111111111111111^DOE/JOHN^2512101000000?", T2 = ";4111111111111111=2512101000000?";
    static final String KSN = "FFFF9876543210E00001";
    /**
     * Set again before each test, so reader state is shared only within one test.
     */
    MyNativeActivity a;

    @Before
    public void start() throws Exception {
        a = Host.start();
    }

    int enable(String address, int type) throws Exception {
        return Host.call(() -> a.magReaderEnableReader(address, type));
    }

    int input() throws Exception {
        return Host.call(a::magReaderGetInput);
    }

    /**
     * input must read 43 before the device line is sent and equal result after it, so each swipe
     * shows up as a change in that code.
     */
    void swipe(String line, int result) throws Exception {
        assertEquals(43, input());
        Host.device(line);
        assertEquals(result, input());
    }

    void assertClearCard(String t1, String t2) {
        // Format 1 is what clear-text swipes report; each track string and its length must match
        // what was swiped.
        assertEquals(1, a.magReaderGetCardDataFormat());
        assertEquals(t1, a.magReaderGetSwipeTrackOneStr());
        assertEquals(t1.length(), a.magReaderGetSwipeTrackOneLength());
        assertEquals(t2, a.magReaderGetSwipeTrackTwoStr());
        assertEquals(t2.length(), a.magReaderGetSwipeTrackTwoLength());
    }

    /** Calls c off the main thread, moves the clock on by ms at once, and gives the call 2 s more to end. */
    static <T> T late(Callable<T> c, long ms) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        Thread thread = new Thread(task);
        // A daemon thread, so a call that never returns cannot keep the test JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        // The short idle comes first so the call is already running before the main looper's clock
        // is moved.
        Host.idle(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Polls at most 100 times, 20 ms each, stopping as soon as the task is done.
        for (int i = 0; i < 100 && !task.isDone(); i++)
            Host.idle(20);
        assertTrue("the call still waits", task.isDone());
        // get returns the callable's value, or throws an ExecutionException wrapping what it
        // threw.
        return task.get();
    }

    static String frame(String t1, String t2, int badLength, int badSum) {
        // Tags 3 put the masked tracks in clear and keep 8-byte blocks.
        return frame(t1, t2, badLength, badSum, 3);
    }

    /** An IDTech encrypted frame: masked tracks in clear (tags 3) or not (0), the tracks "encrypted" in 8-byte
     * blocks (16-byte with tags 0x10), the KSN. */
    static String frame(String t1, String t2, int badLength, int badSum, int tags) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The seven-byte header carries both track lengths and the tags byte; each length is cast
        // to a byte, so tracks over 255 characters would wrap.
        b.writeBytes(new byte[] { (byte) 0x80, 3, (byte) t1.length(), (byte) t2.length(), 0, (byte) tags, 3 });
        // Clear tracks are written when either low tag bit is set, so tags 0x13 includes them too.
        if ((tags & 3) != 0)
            b.writeBytes((t1 + t2).getBytes());
        int block = (tags & 0x10) != 0 ? 16 : 8;
        for (String t : new String[] { t1, t2 }) {
            // Each track is zero-padded to whole blocks: 42 characters give (42 + 7) / 8 * 8 = 48,
            // a 37-character track in 16-byte blocks gives 48, and an empty track gives no bytes.
            byte[] e = new byte[(t.length() + block - 1) / block * block];
            for (int i = 0; i < t.length(); i++)
                e[i] = (byte) (t.charAt(i) ^ 0x5A);
            b.writeBytes(e);
        }
        b.writeBytes(Host.hex(KSN));
        byte[] body = b.toByteArray();
        int x = 0, s = 0;
        // x is the XOR and s the running sum of every body byte, each masked to 0..255 so negative
        // bytes add as unsigned.
        for (byte v : body) {
            x ^= v & 0xff;
            s += v & 0xff;
        }
        // The declared length is the body length plus badLength, written low byte first after the
        // 02 byte.
        int n = body.length + badLength;
        // The trailer is the XOR byte, the low byte of the sum plus badSum, then 03; badSum of 1
        // spoils only the sum byte.
        return "02" + HexFormat.of().formatHex(new byte[] { (byte) n, (byte) (n >> 8) }) + HexFormat.of().formatHex(body)
                + HexFormat.of().formatHex(new byte[] { (byte) x, (byte) (s + badSum), 3 });
    }

    @Test
    public void woosimReadsSwipedTracks() throws Exception {
        assertEquals(1, enable("00:15:0E:00:00:02", 2));
        swipe("woosim swipe " + T1 + " " + T2, 1);
        assertClearCard(T1, T2);
        // Disable runs first, then the Bluetooth connection is closed; the close result is what
        // Host.call returns.
        Host.call(() -> { a.magReaderDisableReader(); return a.magReaderCloseBluetoothConnection(); });
    }

    @Test
    public void idtechReadsEncryptedSwipeWithKsnAndExpiry() throws Exception {
        assertEquals(1, enable(null, 3));
        // Enabling type 3 writes a default config file into the app's files directory.
        assertTrue(new File(a.getFilesDir(), "unimag_config_default.xml").exists());
        // Stars replace eight digits of the card number; frame uses these masked strings for both
        // the clear and the block-encoded tracks.
        swipe("idtech swipe " + frame(T1.replace("11111111", "********"), T2.replace("11111111", "********"), 0, 0), 1);
        assertEquals(2, a.magReaderGetCardDataFormat());
        // Upper-casing lets the KSN string come back in either case.
        assertEquals(KSN, a.magReaderGetSwipeKSNStr().toUpperCase());
        assertArrayEquals(Host.hex(KSN), a.magReaderGetSwipeKSN());
        // The four digits 2512 after the separator in the track come back reordered as 1225.
        assertEquals("1225", a.magReaderGetSwipeExpiryDate());
        // These are the padded block lengths, 48 and 32, not the clear lengths 42 and 32.
        assertEquals(48, a.magReaderGetSwipeTrackOneLength());
        assertEquals(32, a.magReaderGetSwipeTrackTwoLength());
    }

    @Test
    public void idtechReadsTrackTwoOnlyClearAndEncrypted() throws Exception {
        assertEquals(1, enable(null, 3));
        // A bare track two ending in a carriage return, sent as hex, must read as clear format 1
        // with no track one; trim removes trailing whitespace before the compare.
        swipe("idtech swipe " + HexFormat.of().formatHex((T2 + "\r").getBytes()), 1);
        assertEquals(1, a.magReaderGetCardDataFormat());
        assertNull(a.magReaderGetSwipeTrackOneStr());
        assertEquals(T2, a.magReaderGetSwipeTrackTwoStr().trim());
        assertEquals(T2.length(), a.magReaderGetSwipeTrackTwoLength());
        assertEquals(1, enable(null, 3));
        // An empty track one adds no block bytes; the 26-character track two pads to 32.
        swipe("idtech swipe " + frame("", ";4111********1111=2512101?", 0, 0), 1);
        assertEquals(2, a.magReaderGetCardDataFormat());
        assertNull(a.magReaderGetSwipeTrackOneStr());
        assertEquals(32, a.magReaderGetSwipeTrackTwoLength());
        assertEquals("1225", a.magReaderGetSwipeExpiryDate());
    }

    @Test
    public void idtechSixteenByteBlocksAndNoClearTracks() throws Exception {
        assertEquals(1, enable(null, 3));
        // Tags 0x13 keep clear tracks and switch to 16-byte blocks, so the 37-character track two
        // pads to 48.
        swipe("idtech swipe " + frame(T1, ";4111111111111111=2512101" + "0".repeat(11) + "?", 0, 0, 0x13), 1);
        assertEquals(48, a.magReaderGetSwipeTrackTwoLength());
        assertEquals("1225", a.magReaderGetSwipeExpiryDate());
        assertEquals(1, enable(null, 3));
        // Tags 0 send no clear tracks; track one still pads from 42 to 48, but no expiry is
        // reported.
        swipe("idtech swipe " + frame(T1, T2, 0, 0, 0), 1);
        assertEquals(48, a.magReaderGetSwipeTrackOneLength());
        assertNull(a.magReaderGetSwipeExpiryDate());
    }

    @Test
    public void idtechShortErrorAndCorruptFramesAreSwipeErrors() throws Exception {
        assertEquals(1, enable(null, 3));
        // Two short strings, a frame whose declared length is one too long and a frame with a
        // wrong sum byte; each must give 10400.
        for (String bad : new String[] { "2542313233", HexFormat.of().formatHex("%E?;E?".getBytes()),
                frame(T1, T2, 1, 0), frame(T1, T2, 0, 1) })
            swipe("idtech swipe " + bad, 10400);
    }

    @Test
    public void idtechProfileIsStoredThenReloaded() throws Exception {
        assertEquals(1, enable(null, 3));
        // One profile row after the first enable, and still one after switching to type 21 and
        // back, so enabling type 3 again adds no row.
        assertEquals(1, profiles());
        assertEquals(1, enable(null, 21));
        assertEquals(1, enable(null, 3));
        assertEquals(1, profiles());
    }

    long profiles() {
        // Opened read-only and closed by try-with-resources after counting.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("profiles.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "profile");
        }
    }

    @Test
    public void pidionReadsSwipedTracks() throws Exception {
        assertEquals(1, enable(null, 18));
        swipe("pidionmsr swipe " + T1 + " " + T2, 1);
        assertClearCard(T1, T2);
        // The lambda returns null only because Host.call needs a value.
        Host.call(() -> { a.magReaderDisableReader(); return null; });
    }

    @Test
    public void pidionServiceThatNeverAnswersFailsTheEnable() throws Exception {
        assertEquals(1, enable(null, 18));
        Host.device("pidionmsr silent");
        // After the silent line, late moves the clock 10 s and expects the enable to return 10405
        // within the next 2 s.
        assertEquals(10405, (int) late(() -> a.magReaderEnableReader(null, 18), 10000));
    }

    @Test
    public void woosimAndPidionBadSwipesAre10400() throws Exception {
        assertEquals(1, enable("00:15:0E:00:00:02", 2));
        swipe("woosim badswipe", 10400);
        assertEquals(1, enable(null, 18));
        swipe("pidionmsr swipe R", 10400);
    }

    @Test
    public void janamReadsSwipedTracks() throws Exception {
        assertEquals(1, enable(null, 21));
        swipe("janammsr swipe " + T1 + " " + T2, 1);
        assertClearCard(T1, T2);
    }

    @Test
    public void bbposConnectsThroughDiscoveryAndReadsEncryptedSwipe() throws Exception {
        // Type 1 enable is followed by discovery lines that find the WisePad address, end
        // discovery and pick it.
        assertEquals(1, enable(null, 1));
        Host.idle(100);
        Host.device("radio found " + WisepadDevice.ADDRESS + " WisePad-0001");
        Host.device("radio finished");
        Host.device("wisepad pick");
        swipe("wisepad swipe " + T1 + " " + T2, 1);
        // Tracks come back as upper-case hex of 48 and 32 bytes (96 and 64 digits), while the
        // length getters report the clear lengths 42 and 32.
        assertTrue(a.magReaderGetSwipeTrackOneStr().matches("[0-9A-F]{96}"));
        assertEquals(T1.length(), a.magReaderGetSwipeTrackOneLength());
        assertTrue(a.magReaderGetSwipeTrackTwoStr().matches("[0-9A-F]{64}"));
        assertEquals(T2.length(), a.magReaderGetSwipeTrackTwoLength());
        assertEquals("0123456789ABCDE00001", a.magReaderGetSwipeKSNStr());
        // A 10-byte KSN matches the 20 hex digits of its string form.
        assertEquals(10, a.magReaderGetSwipeKSN().length);
        assertEquals("1225", a.magReaderGetSwipeExpiryDate());
    }

    @Test
    public void bbposFallsBackToDiscoveryWhenTheSavedReaderIsAway() throws Exception {
        // The saved address differs from the WisePad address the discovery lines will offer.
        Utils.savePariedMagReader(a.getFilesDir().getAbsolutePath(), "00:0B:CE:00:00:09");
        assertEquals(1, enable(null, 1));
        // Moves the main clock 5 s so the enable gets past the saved reader before the discovery
        // lines arrive.
        late(() -> null, 5000);
        Host.device("radio found " + WisepadDevice.ADDRESS + " WisePad-0001");
        Host.device("radio finished");
        Host.device("wisepad pick");
        swipe("wisepad swipe " + T1 + " " + T2, 1);
    }

    @Test
    public void unknownReaderTypeIs45() throws Exception {
        assertEquals(45, enable(null, 45));
    }
}
