package com.pax.poslink.proxy;

import static com.calmeria.ticket_trax.host.PaxLibraryExample.proxy;
import static com.pax.poslink.proxy.Proxy.packRequest;
import static org.junit.Assert.*;

import com.calmeria.ticket_trax.host.PaxLibraryExample;
import com.pax.poslink.ExternalClass;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;

public class ProxyTest {
    static final String FS = "\u001c";

    static String lrc(String s) {
        return "" + (char) s.chars().reduce(0, (a, b) -> a ^ b);
    }

    @Test
    public void packRequestPadsTheTerminalIdAndEndsByCommand() {
        String p05 = "P05" + FS + "1.39" + FS + "DATA" + FS + "T1" + " ".repeat(30) + FS + "4\u0003";
        assertEquals("\u0002" + p05 + lrc(p05), packRequest("P05", "DATA", "T1", "4"));
        String id = "X".repeat(33);
        String p01 = "P01" + FS + "1.39" + FS + "0" + FS + id + "\u0003";
        assertEquals("\u0002" + p01 + lrc(p01), packRequest("P01", "0", id, ""));
        String p02 = "P02" + FS + "1.39" + FS + "HI" + FS + id;
        assertEquals("\u0002" + p02 + lrc(p02), packRequest("P02", "HI", id, "9"));
    }

    @Test
    public void unpackReadsEachRequest() {
        Proxy.RespondsMsg m = Proxy.unpack("1" + FS + "P00" + FS + "1.39" + FS + "127.0.0.1" + FS + "8443" + FS + "5\u0003x");
        assertEquals("P00 127.0.0.1 8443", m.cmd + " " + m.url + " " + m.urlPort);
        m = Proxy.unpack("1" + FS + "P04" + FS + "1.39" + FS + "12" + FS + "3000\u0003x");
        assertEquals("P04 12 3000", m.cmd + " " + m.expectLen + " " + m.timeout);
        // the LRC of this frame is FS itself, which split drops
        assertEquals("HIA5", Proxy.unpack("1" + FS + "P02" + FS + "1.39" + FS + "HIA5\u0003" + FS).hostMessage);
    }

    @Test(timeout = 30000)
    public void relaysASessionWhileTheSettingEnablesTheProxy() throws Exception {
        ServerSocket host = PaxLibraryExample.server(null);
        String port = "" + host.getLocalPort();
        PaxLibraryExample.Pos pos = new PaxLibraryExample.Pos();
        ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100, pos);
        try {
            proxy(true);
            assertEquals("COM1@9600", pos.opened);
            assertEquals(packRequest("P01", "0", "", ""), pos.request("P00", "127.0.0.1", port, "5000"));
            assertEquals(packRequest("P03", "0", "", ""), pos.request("P02", "PING"));
            // the host answers RE:PING; what a P04 doesn't take waits for the next one
            assertEquals(packRequest("P05", "RE:P", "", "4"), pos.request("P04", "4", "3000"));
            assertEquals(packRequest("P05", "ING", "", "3"), pos.request("P04", "9", "300"));
            assertEquals(packRequest("P07", "0", "", ""), pos.request("P06"));
            assertEquals(Proxy.PROCESS_POS_MESSAGE_SUCCESS, pos.ends.poll(5, TimeUnit.SECONDS));
            host.close();
            // the host is gone: a port closed with no accept thread parked on it refuses at once,
            // where the host's own may still take a connection until its accept thread wakes
            try (ServerSocket gone = new ServerSocket(0, 5, PaxLibraryExample.LOOPBACK)) {
                port = "" + gone.getLocalPort();
            }
            assertEquals(packRequest("P01", "1", "", ""), pos.request("P00", "127.0.0.1", port, "5000"));
            assertEquals(Proxy.HOST_CONNECT_ERROR, pos.ends.poll(5, TimeUnit.SECONDS));
            // a session opening with P06 ends with an error, and the listener takes the next one
            String p06 = "1" + FS + "P06" + FS + "1.39\u0003";
            for (char c : ("\u0002" + p06 + lrc(p06)).toCharArray()) pos.in.add((byte) c);
            assertEquals(6, pos.next());
            assertEquals(Proxy.POS_CONNECT_ERROR, pos.ends.poll(5, TimeUnit.SECONDS));
            assertEquals(packRequest("P01", "1", "", ""), pos.request("P00", "127.0.0.1", port, "5000"));
            assertEquals(Proxy.HOST_CONNECT_ERROR, pos.ends.poll(5, TimeUnit.SECONDS));
            proxy(false);
            assertNull(pos.opened);
        } finally {
            proxy(false);
            ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100, null);
        }
    }

    @Test(timeout = 30000)
    public void restartsAListenerThatEndedBeforeItsStartReturned() throws Exception {
        AtomicInteger opens = new AtomicInteger();
        PaxLibraryExample.Pos pos = new PaxLibraryExample.Pos() {
            public int open(String comName, String baud) { opens.incrementAndGet(); return super.open(comName, baud); }
            public int readData(byte[] d, int max) { return -1; } // an unplugged line: the listener gives up
        };
        // holds the starting thread until the listener thread it started has ended
        Handler hold = new Handler() {
            public void publish(LogRecord r) {
                if (!"start pos listener finish".equals(r.getMessage())) return;
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    try { if (t.getName().equals("POSListener Thread")) t.join(5000); } catch (InterruptedException e) { }
                }
            }
            public void flush() { }
            public void close() { }
        };
        Logger log = Logger.getLogger("POSLink");
        log.setLevel(Level.FINE);
        log.addHandler(hold);
        ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100, pos);
        try {
            proxy(true);
            for (int i = 0; i < 500 && opens.get() < 2; i++) Thread.sleep(10);
            assertEquals(2, opens.get()); // the timer's tick after 2 s starts it again
        } finally {
            log.removeHandler(hold);
            log.setLevel(null);
            proxy(false);
            ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100, null);
        }
    }
}
