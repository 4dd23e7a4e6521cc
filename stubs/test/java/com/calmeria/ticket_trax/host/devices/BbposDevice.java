/* Host side: stands in for a BBPos SimplyPrint Bluetooth printer on the Bluetooth socket, talking the
 * SimplyPrintController stand-in's frames. What it prints goes to OUT/bbpos.txt (bit images as '#' dots,
 * placed by the alignment). Lines: "bbpos result SUCCESS|NO_PAPER|OVERHEAT|WRONG_CMD" (result of later prints),
 * "bbpos battery LOW|CRITICALLY_LOW" (reports it now), "bbpos error NAME" (answers the next request with that
 * SimplyPrintController.Error), "bbpos silent" / "bbpos answer" (stops / resumes answering). */
package com.calmeria.ticket_trax.host.devices;

import com.bbpos.simplyprint.SimplyPrintController;
import com.calmeria.ticket_trax.host.Host;
import com.calmeria.ticket_trax.host.HostDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

public class BbposDevice implements HostDevice {
    static BbposDevice printer;
    private final ByteArrayOutputStream job = new ByteArrayOutputStream();
    private volatile OutputStream toApp;
    private volatile int result, error = -1;
    private volatile boolean silent;
    private int packets, got;

    public BbposDevice() { printer = this; }

    /** One frame the app sent on the Bluetooth socket (read by the socket's reader, WoosimDevice); reply: the way back. */
    static void frame(int command, byte[] p, OutputStream reply) throws IOException {
        if (printer != null)
            printer.receive(command, p, reply);
    }

    private synchronized void receive(int command, byte[] p, OutputStream reply) throws IOException {
        toApp = reply;
        if (silent || command == 'H')
            return;
        if (error >= 0) {
            send('e', error);
            error = -1;
        } else if (command == 'I') {
            frame('i', "model=SIMPLYPRINT\nfirmware=1.0\n".getBytes());
        } else if (command == 'P') {
            packets = p[0];
            got = 0;
            job.reset();
            send('r', 0);
        } else if (command == 'D') {
            job.write(p);
            if (++got < packets) {
                send('r', got);
            } else {
                if (result == 0)
                    print(job.toByteArray());
                send('R', result);
                send('E', 0);
            }
        }
    }

    private void print(byte[] d) throws IOException {
        StringBuilder out = new StringBuilder();
        int align = 0;
        for (int i = 0; i < d.length; i++) {
            int c = d[i] & 0xff;
            if (c == 0x1b && d[i + 1] == '*') {
                int w = (d[i + 3] & 0xff) | (d[i + 4] & 0xff) << 8, x = align == 0 ? 0 : align == 1 ? (384 - w) / 2 : 384 - w;
                for (int bit = 7; bit >= 0; bit--) {
                    StringBuilder row = new StringBuilder(" ".repeat(Math.max(0, x)));
                    for (int col = 0; col < w; col++)
                        row.append((d[i + 5 + col] >> bit & 1) != 0 ? '#' : ' ');
                    out.append(row.toString().stripTrailing()).append('\n');
                }
                i += 5 + w;   // skips the band's line feed too
            } else if (c == 0x1b || c == 0x1d) {
                if (d[i + 1] == 'a')
                    align = d[i + 2];
                i += d[i + 1] == '@' ? 1 : 2;
            } else {
                out.append((char) c);
            }
        }
        try (FileWriter w = new FileWriter(new File(Host.outDir(), "bbpos.txt"), true)) {
            w.write(out.toString());
        }
    }

    private void send(int command, int value) throws IOException {
        frame(command, new byte[] { (byte) value });
    }

    private void frame(int command, byte[] payload) throws IOException {
        OutputStream o = toApp;
        if (o == null)
            return;
        byte[] f = new byte[4 + payload.length];
        f[0] = SimplyPrintController.STX;
        f[1] = (byte) command;
        f[3] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 4, payload.length);
        o.write(f);
        o.flush();
    }

    @Override
    public void handle(String[] a) throws IOException {
        switch (a[0]) {
            case "result": result = SimplyPrintController.PrinterResult.valueOf(a[1]).ordinal(); break;
            case "battery": send('B', SimplyPrintController.BatteryStatus.valueOf(a[1]).ordinal()); break;
            case "error": error = SimplyPrintController.Error.valueOf(a[1]).ordinal(); break;
            default: silent = a[0].equals("silent");
        }
        Host.idle(20);
    }
}
