/* Host side: stands in for a Woosim Bluetooth printer with card reader, on Robolectric's shared Bluetooth
 * socket. It answers the status query (DLE EOT n) with its status byte and, once the app has put the reader
 * in swipe mode (ESC m '2'; ESC m '0' ends it), sends a swipe as ESC m L1 L2 track1 track2. Lines:
 * "woosim swipe TRACK1 [TRACK2]" ("-" for a track not read), "woosim badswipe", "woosim status N" (bit 0 paper
 * out, bit 1 cover open). What it prints is appended to OUT/woosim.txt (page-mode images as '#' dots at their x).
 * Frames starting with STX are a BBPos printer's (BbposDevice). A link the app closed is replaced by a fresh one. */
package com.calmeria.ticket_trax.host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class WoosimDevice implements HostDevice {
    private volatile BluetoothSocket socket;
    private volatile int status;
    private volatile boolean msr;
    private boolean live;
    private final Object activity = Host.activity();
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    public void attach(Application app) throws Exception {
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:0E:00:00:02")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        Thread t = new Thread(this::serve, "woosim");
        t.setDaemon(true);
        t.start();
    }

    /** Reads what the app sends, one command at a time. */
    private void serve() {
        try {
            while (true) {
                int c = next();
                if (c == 2) {
                    int k = next();
                    byte[] p = new byte[next() << 8 | next()];
                    for (int i = 0; i < p.length; i++)
                        p[i] = (byte) next();
                    BbposDevice.frame(k, p, shadowOf(socket).getInputStreamFeeder());
                } else if (c == 0x10 && next() == 4) {
                    next();
                    send(new byte[] { (byte) status });
                } else if (c == 0x1b || c == 0x1d) {
                    int k = next();
                    if (c == 0x1b && k == 'm')
                        msr = next() == '2';
                    else
                        command(c, k);
                } else {
                    print(c);
                }
            }
        } catch (Exception e) {
            if (!(e instanceof InterruptedException))
                Host.println("woosim: " + e);
        }
    }

    /** ESC/GS commands other than the reader's: skips their argument. */
    private void command(int c, int k) throws Exception {
        if (c == 0x1b && k == 'W') {
            x = next() | next() << 8;
            for (int i = 0; i < 6; i++)
                next();
        } else if (c == 0x1d && k == 'v') {
            next();
            next();
            int w = next() | next() << 8, h = next() | next() << 8;
            for (int r = 0; r < h; r++) {
                StringBuilder row = new StringBuilder(lineOpen ? "\n" : "").append(" ".repeat(x));
                for (int i = 0; i < w; i++) {
                    int b = next();
                    for (int bit = 7; bit >= 0; bit--)
                        row.append((b >> bit & 1) != 0 ? '#' : ' ');
                }
                lineOpen = false;
                print(row.toString().stripTrailing() + "\n");
            }
        } else if ("atM!".indexOf(k) >= 0) {
            next();
        }
    }

    private int x;
    private boolean lineOpen;

    private void print(int c) throws Exception {
        if (c >= 0x20 || c == '\n') {
            lineOpen = c != '\n';
            print(String.valueOf((char) c));
        }
    }

    private void print(String s) throws Exception {
        try (java.io.FileWriter w = new java.io.FileWriter(new java.io.File(Host.outDir(), "woosim.txt"), true)) {
            w.write(s);
        }
    }

    private int next() throws Exception {
        InputStream in = shadowOf(socket).getOutputStreamSink();
        while (in.available() == 0) {
            if (Host.activity() != activity)
                throw new InterruptedException("app ended");
            if (socket.isConnected()) {
                live = true;
            } else if (live) {
                live = false;
                shadowOf(socket).getInputStreamFeeder().close();
                org.robolectric.shadows.ShadowBluetoothDevice.reset();
                socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:0E:00:00:02").createRfcommSocketToServiceRecord(SPP);
                in = shadowOf(socket).getOutputStreamSink();
            }
            Thread.sleep(5);
        }
        return in.read();
    }

    private void send(byte[] b) throws Exception {
        shadowOf(socket).getInputStreamFeeder().write(b);
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    @Override
    public void handle(String[] a) throws Exception {
        Host.idle(50);
        if (a[0].equals("status")) {
            status = Integer.decode(a[1]);
        } else if (!msr) {
            Host.println("woosim: reader not in swipe mode");
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] t1 = a.length > 1 && !a[1].equals("-") ? a[1].getBytes() : new byte[0];
            byte[] t2 = a.length > 2 && !a[2].equals("-") ? a[2].getBytes() : new byte[0];
            out.write(new byte[] { 0x1b, 'm', (byte) t1.length, (byte) t2.length });
            out.write(t1);
            out.write(t2);
            send(a[0].equals("swipe") ? out.toByteArray() : new byte[] { 0x1b, 'm', 0, 0 });
        }
        Host.idle(50);
    }
}
