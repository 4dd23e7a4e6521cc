/*
 * Tests a TLS client through helpers from PaxLibraryExample: keyStore makes a key store for a host
 * name in a temporary folder, server serves it on loopback, pem gives its certificate, and tls
 * sends a message trusting that certificate. The tests expect the reply "RE:" plus the message,
 * and null where the connection is refused.
 */
package com.pax.poslink.ssl;

import static com.calmeria.ticket_trax.host.PaxLibraryExample.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import org.junit.Test;

public class SSLSocketChannelTest {

    @Test(timeout = 30000)
    public void roundTripsWithTheTrustedCertificateForItsHostOnly() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        KeyStore server = keyStore(dir, "localhost");
        int port = server(server).getLocalPort();
        assertEquals("RE:PING", tls(port, pem(server), "PING"));
        // A certificate from another key store is not the server's, so the exchange gives null.
        assertNull(tls(port, pem(keyStore(dir, "other")), "PING"));
        // trusted, but issued for another name
        KeyStore elsewhere = keyStore(dir, "elsewhere.example");
        assertNull(tls(server(elsewhere).getLocalPort(), pem(elsewhere), "PING"));
    }

    @Test(timeout = 30000)
    public void handshakesWhenTheServerRecordsArriveInPieces() throws Exception {
        KeyStore server = keyStore(Files.createTempDirectory("tls").toFile(), "localhost");
        int port = server(server).getLocalPort();
        // The relay passes client bytes on in writes of up to 4096 bytes but server bytes in
        // writes of at most 50, each followed by a 2 ms pause, so the client must assemble each
        // server record from several reads.
        ServerSocket relay = new ServerSocket(0, 5, LOOPBACK);
        Thread t = new Thread(() -> {
            try (Socket c = relay.accept(); Socket s = new Socket(LOOPBACK, port)) {
                new Thread(() -> copy(c, s, 4096)).start();
                copy(s, c, 50);
            } catch (Exception e) { }
        });
        // As a daemon, a relay thread left blocked does not keep the JVM alive after the test.
        t.setDaemon(true);
        t.start();
        assertEquals("RE:PING", tls(relay.getLocalPort(), pem(server), "PING"));
    }

    /** Copies from one socket to the other, at most max bytes a write, pausing after each. */
    static void copy(Socket from, Socket to, int max) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            byte[] b = new byte[max];
            // Stops when the source reaches end of stream; closing a socket's stream closes that
            // socket, which then ends the copy in the other direction too.
            for (int n; (n = in.read(b)) > 0; Thread.sleep(2)) out.write(b, 0, n);
        } catch (Exception e) { }
    }
}
