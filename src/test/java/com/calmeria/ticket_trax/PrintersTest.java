/*
 * Checks the activity's printer calls: Bluetooth discovery, printing text and bitmaps, characters
 * per line per font, and status codes. Woosim and BBPos output lands in text files under
 * Host.outDir with dots drawn as # rows, so tests compare whole file contents; the PAX and Clover
 * paths write PNG files that png checks for dark pixels. Each print test starts the activity and
 * initializes the Android layer with a type, then enables a printer by address and maker number.
 * Robolectric's native graphics mode gives real bitmap drawing for the PNG paths.
 */
package com.calmeria.ticket_trax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmeria.ticket_trax.common.MyHandler;
import com.calmeria.ticket_trax.controller.PrinterController_BBPos;
import com.calmeria.ticket_trax.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintersTest {
    static final String WOOSIM = "00:11:22:33:44:55", BBPOS = "00:11:22:33:44:77";
    // 16 x 8 dots: a frame
    static final byte[] BOX = Host.hex("FFFF800180018001800180018001FFFF");
    /**
     * BOX as the text files draw it: each 1 bit a #, each 0 bit a space, from rows FFFF, six times
     * 8001, then FFFF.
     */
    static final String ROWS = "################\n" + "#              #\n".repeat(6) + "################\n";
    MyNativeActivity a;

    static File fresh(String name) {
        File f = new File(Host.outDir(), name);
        // Deleted first so a file left by an earlier test cannot pass the comparison.
        f.delete();
        return f;
    }

    static String indent(String rows, int x) {
        // Adds x spaces before each line that starts with #, which every ROWS line does.
        return rows.replaceAll("(?m)^#", " ".repeat(x) + "#");
    }

    int call(java.util.concurrent.Callable<Integer> c) throws Exception {
        return Host.call(c);
    }

    void start(int type) throws Exception {
        a = Host.start();
        assertEquals(1, call(() -> a.initializeAndroidLayer(type)));
    }

    @Test
    public void discoveryKeepsPrintersWithTheirMakers() throws Exception {
        a = Host.start();
        assertTrue(Host.call(a::getBluetoothStatus));
        // discoverDevices runs on its own thread because the device lines that end it are sent
        // from this one.
        FutureTask<Void> discovery = new FutureTask<>(() -> { a.discoverDevices(); return null; });
        new Thread(discovery).start();
        Host.device("radio found " + WOOSIM + " WOOSIM-R240");
        Host.device("radio found 00:11:22:33:44:66 Headset");
        Host.device("radio found " + BBPOS + " SIMPLYPRINT-1");
        Host.device("radio finished");
        Host.call(discovery::get);
        // The headset is dropped; only the two printers are kept.
        assertEquals(2, a.getDiscoveredDeviceCount());
        // Positions start at 1: the Woosim printer has maker 2, the BBPos one maker 1, and
        // positions 3 and 0 give null and maker 0.
        assertArrayEquals(new Object[] { WOOSIM, "WOOSIM-R240", 2, BBPOS, "SIMPLYPRINT-1", 1, null, null, 0 },
                new Object[] { a.getDiscoveredDeviceAddress(1), a.getDiscoveredDeviceName(1), a.getDiscoveredDeviceManufacturer(1),
                        a.getDiscoveredDeviceAddress(2), a.getDiscoveredDeviceName(2), a.getDiscoveredDeviceManufacturer(2),
                        a.getDiscoveredDeviceAddress(3), a.getDiscoveredDeviceName(0), a.getDiscoveredDeviceManufacturer(3) });
        Host.device("radio off");
        assertEquals(false, Host.call(a::getBluetoothStatus));
    }

    @Test
    public void discoveryForgetsEarlierRunsAndEndsAtOnceWithTheRadioOff() throws Exception {
        a = Host.start();
        for (int run = 0; run < 2; run++) {
            FutureTask<Void> discovery = new FutureTask<>(() -> { a.discoverDevices(); return null; });
            new Thread(discovery).start();
            Host.idle(100);
            Host.device("radio found " + WOOSIM + " WOOSIM-R240");
            Host.device("radio finished");
            Host.call(discovery::get);
        }
        // Two runs that each find the same printer leave a count of 1, not 2.
        assertEquals(1, a.getDiscoveredDeviceCount());
        Host.device("radio off");
        // With the radio off, discoverDevices and printerDiscoverDevices must each return within
        // late's 2 s without any finished line.
        MagReaderTest.late(() -> { a.discoverDevices(); return null; }, 0);
        PrinterController_BBPos printer = new PrinterController_BBPos(a, new MyHandler());
        MagReaderTest.late(() -> { printer.printerDiscoverDevices(); return null; }, 0);
    }

    @Test
    public void woosimPrintsTextAndBitmap() throws Exception {
        File out = fresh("woosim.txt");
        start(17);
        assertEquals(1, call(() -> a.printerEnable(WOOSIM, 2)));
        call(() -> a.printerPrintText("Hello Woosim"));
        call(() -> a.printerLineFeed(1, 1, 2));
        call(() -> a.printerPrintBitmap(16, 8, 2, BOX));
        assertEquals(1, call(a::printerGetStatus));
        // The text ends with a newline, and the alignment-2 bitmap is indented by 184 spaces.
        assertEquals("Hello Woosim\n" + indent(ROWS, 184), Files.readString(out.toPath()));
        assertEquals(1, call(a::printerCloseBluetoothConnection));
    }

    @Test
    public void woosimPlacesBitmapsAndFeedsLines() throws Exception {
        File out = fresh("woosim.txt");
        start(27);
        assertEquals(1, call(() -> a.printerEnable(WOOSIM, 2)));
        call(() -> a.printerPrintBitmap(16, 8, 1, BOX));
        call(() -> a.printerPrintBitmap(16, 8, 3, BOX));
        call(() -> a.printerLineFeed(1, 1, 3));
        call(() -> a.printerFormFeed());
        call(() -> a.printerPrintText("ab\ncd"));
        assertEquals(1, call(a::printerGetStatus));
        // Alignment 1 gives no indent and alignment 3 gives 368 spaces; the feeds add the blank
        // lines, and "ab\ncd" is written as abcd without its newline.
        assertEquals(ROWS + indent(ROWS, 368) + "\n\n \n\n\n\nabcd", Files.readString(out.toPath()));
    }

    @Test
    public void woosimStatusBitsAndFonts() throws Exception {
        start(17);
        assertEquals(1, call(() -> a.printerEnable(WOOSIM, 2)));
        int[] status = new int[4];
        for (int bits = 0; bits < 4; bits++) {
            Host.device("woosim status " + bits);
            status[bits] = call(a::printerGetStatus);
        }
        // Status bits 0 to 3 map to 1, 10600, 10611 and 10611.
        assertArrayEquals(new int[] { 1, 10600, 10611, 10611 }, status);
        // Fonts 1 to 4 give 48, 48, 32 and 42 characters per line.
        assertArrayEquals(new int[] { 48, 48, 32, 42 }, new int[] { a.printerGetCharactersPerLine(1),
                a.printerGetCharactersPerLine(2), a.printerGetCharactersPerLine(3), a.printerGetCharactersPerLine(4) });
        call(a::printerCloseBluetoothConnection);
        // Once closed, enabling with a null address answers 10609.
        assertEquals(10609, call(() -> a.printerEnable(null, 2)));
    }

    @Test
    public void bbposPrintsTextAndBitmap() throws Exception {
        File out = fresh("bbpos.txt");
        start(17);
        assertEquals(1, call(() -> a.printerEnable(BBPOS, 1)));
        call(() -> a.printerPrintText("Hello\n\nBBPos"));
        call(() -> a.printerPrintBitmap(16, 8, 3, BOX));
        assertEquals(1, call(a::printerGetStatus));
        // BBPos output starts with a newline and keeps the text's own newlines, unlike Woosim;
        // alignment 3 again indents 368.
        assertEquals("\nHello\n\nBBPos\n" + indent(ROWS, 368), Files.readString(out.toPath()));
        // Font 4 gives 42 like font 1, and font 3 gives 35.
        assertArrayEquals(new int[] { 42, 42, 35 }, new int[] { a.printerGetCharactersPerLine(1),
                a.printerGetCharactersPerLine(4), a.printerGetCharactersPerLine(3) });
        assertEquals(1, call(a::printerCloseBluetoothConnection));
    }

    @Test
    public void bbposStatusFollowsPrinterResults() throws Exception {
        start(17);
        assertEquals(1, call(() -> a.printerEnable(BBPOS, 1)));
        // The result is queued before printing; NO_PAPER then reads as 10600.
        Host.device("bbpos result NO_PAPER");
        call(() -> a.printerPrintText("x"));
        assertEquals(10600, call(a::printerGetStatus));
        Host.device("bbpos result OVERHEAT");
        assertEquals(10608, call(a::printerGetStatus));   // re-prints a line feed after no paper
        Host.device("bbpos result SUCCESS");
        assertEquals(1, call(a::printerGetStatus));
        // A low battery reads as 10604, and a printer that stops answering as 10609.
        Host.device("bbpos battery LOW");
        assertEquals(10604, call(a::printerGetStatus));
        Host.device("bbpos silent");
        assertEquals(10609, call(a::printerGetStatus));
    }

    static BufferedImage png(String name) throws Exception {
        BufferedImage b = ImageIO.read(new File(Host.outDir(), name));
        // Counts pixels whose low 8 bits, the blue channel, are under 128; more than 44 shows that
        // something was drawn.
        int dark = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                dark += (b.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
        assertTrue(dark > 44);
        return b;
    }

    /**
     * The first flush renders "Hi" into first-1.png; the second renders "Hi" plus the 8-row box
     * into first-2.png, so that image must be at least 8 pixels taller.
     */
    void printsPng(String first, String fault, int faultStatus) throws Exception {
        call(() -> a.printerSetFont(1));
        call(() -> a.printerPrintText("Hi"));
        call(() -> a.printerFlushPrinterBuffer());
        call(() -> a.printerPrintText("Hi"));
        call(() -> a.printerPrintBitmap(16, 8, 2, BOX));
        assertEquals(1, call(a::printerFlushPrinterBuffer));
        assertEquals(1, call(a::printerGetStatus));
        BufferedImage small = png(first + "-1.png"), large = png(first + "-2.png");
        assertTrue(large.getHeight() >= small.getHeight() + 8);
        // Fonts 1, 2, 3 and 9 give 42, 38, 32 and 27 characters per line on both PNG printers.
        assertArrayEquals(new int[] { 42, 38, 32, 27 }, new int[] { a.printerGetCharactersPerLine(1),
                a.printerGetCharactersPerLine(2), a.printerGetCharactersPerLine(3), a.printerGetCharactersPerLine(9) });
        // After the fault line, a print and a flush must bring the status to faultStatus.
        Host.device(fault);
        call(() -> a.printerPrintText("Hi"));
        call(a::printerFlushPrinterBuffer);
        assertEquals(faultStatus, call(a::printerGetStatus));
    }

    @Test
    public void paxPrintsPngAndMapsCodes() throws Exception {
        start(26);
        // PAX code 209907 maps to 10608, and 209999 to 10601 below.
        printsPng("pax", "paxprinter code 209907", 10608);
        Host.device("paxprinter code 209999");
        call(() -> a.printerPrintText("Hi"));
        call(a::printerFlushPrinterBuffer);
        assertEquals(10601, call(a::printerGetStatus));
    }

    @Test
    public void cloverPrintsPngAndReportsJobState() throws Exception {
        start(25);
        // A Clover paper-out job reads as 10600.
        printsPng("clover", "cloverprinter paper out", 10600);
    }
}
