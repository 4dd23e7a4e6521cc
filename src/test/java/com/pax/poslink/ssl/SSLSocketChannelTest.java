package com.pax.poslink.ssl;

import static com.calmeria.ticket_trax.host.PaxLibraryExample.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import org.junit.Test;

public class SSLSocketChannelTest {

    @Test(timeout = 30000)
    public void roundTripsWithTheTrustedCertificateOnly() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        KeyStore server = keyStore(dir, "server");
        int port = server(server).getLocalPort();
        assertEquals("RE:PING", tls(port, pem(server), "PING"));
        assertNull(tls(port, pem(keyStore(dir, "other")), "PING"));
    }
}
