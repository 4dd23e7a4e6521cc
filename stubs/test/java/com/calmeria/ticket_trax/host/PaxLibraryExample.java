/*
 * Host side: the PAX library example. Plays a POS on a Casio serial port (registered through ExternalClass),
 * a TCP host and a TLS server, all on loopback, and prints the frames and data exchanged:
 * mvn -q -B test-compile exec:java -Dexec.mainClass=com.calmeria.ticket_trax.host.PaxLibraryExample [-Dexec.args=MESSAGE]
 */
package com.calmeria.ticket_trax.host;

import com.pax.poslink.ASerialPort;
import com.pax.poslink.CommSetting;
import com.pax.poslink.ExternalClass;
import com.pax.poslink.Log;
import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.PosLink;
import com.pax.poslink.proxy.POSListenerEvent;
import com.pax.poslink.ssl.SSLSocketChannel;
import com.pax.poslink.ssl.SSLUtil;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.*;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class PaxLibraryExample {
    static final char STX = 2, ETX = 3, FS = 28, ACK = 6;
    static final char[] PW = "secret".toCharArray();
    public static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    public static void main(String[] args) throws Exception {
        String msg = args.length > 0 ? args[0] : "SALE 12.34";
        ServerSocket host = server(null);
        Pos pos = new Pos();
        ExternalClass.setExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100, pos);
        proxy(true);
        String[][] session = {{"P00", "127.0.0.1", "" + host.getLocalPort(), "5000"}, {"P02", msg},
                {"P04", "" + ("RE:" + msg).length(), "3000"}, {"P06"}};
        for (String[] r : session) {
            String answer = pos.request(r);
            System.out.println("POS  -> " + Log.Convert2Hex(pos.last, 1) + "\nPOS  <- " + Log.Convert2Hex(answer, 1));
        }
        System.out.println("session: " + pos.ends.poll(10, TimeUnit.SECONDS));
        proxy(false);
        File dir = Files.createTempDirectory("pax").toFile();
        KeyStore server = keyStore(dir, "localhost");
        int port = server(server).getLocalPort();
        System.out.println("TLS  -> " + msg + "\nTLS  <- " + tls(port, pem(server), msg));
        System.out.println("TLS untrusted: " + tls(port, pem(keyStore(dir, "other")), msg));
        KeyStore elsewhere = keyStore(dir, "elsewhere.example");
        System.out.println("TLS trusted, for another host: " + tls(server(elsewhere).getLocalPort(), pem(elsewhere), msg));
    }

    /** Sets a UART CommSetting through PosLink with the proxy enabled or not. */
    public static void proxy(boolean enable) {
        CommSetting s = new CommSetting();
        s.setType(CommSetting.UART);
        s.setSerialPort("COM1");
        s.setBaudRate("9600");
        s.setEnableProxy(enable);
        new PosLink(null).SetCommSetting(s);
    }

    /** The POS: the serial port the proxy reads it through, and the frames it sends. */
    public static class Pos extends ASerialPort {
        public final BlockingQueue<Byte> in = new LinkedBlockingQueue<>();
        public final BlockingQueue<Character> out = new LinkedBlockingQueue<>();
        public volatile String opened;
        public String last;
        public final BlockingQueue<String> ends = new LinkedBlockingQueue<>();

        public Pos() { POSListenerEvent.setListener(ends::add); }

        public int open(String comName, String baud) { opened = comName + "@" + baud; return 0; }
        public void close() { opened = null; }
        public int writeData(String s) { for (char c : s.toCharArray()) out.add(c); return 0; }
        public void reset() { in.clear(); }

        public int readData(byte[] d, int max) {
            try {
                Byte b = in.poll(5, TimeUnit.MILLISECONDS);
                int n = 0;
                for (; b != null; b = n < max ? in.poll() : null) d[n++] = b;
                return n;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }

        /** Sends STX 1 FS cmd FS 1.39 [FS field]... ETX LRC, takes the ACK and the answer frame, acknowledges it
         *  and returns it (with STX). */
        public String request(String... r) throws InterruptedException {
            StringBuilder f = new StringBuilder("1" + FS + r[0] + FS + "1.39");
            for (int i = 1; i < r.length; i++) f.append(FS).append(r[i]);
            f.append(ETX);
            last = STX + f.toString() + POSLinkCommon.lrc(f.toString());
            for (char c : last.toCharArray()) in.add((byte) c);
            if (next() != ACK) throw new IllegalStateException("no ACK");
            StringBuilder a = new StringBuilder();
            while (a.length() < 2 || a.charAt(a.length() - 2) != ETX) a.append(next());
            in.add((byte) ACK);
            return a.toString();
        }

        public char next() throws InterruptedException {
            Character c = out.poll(10, TimeUnit.SECONDS);
            if (c == null) throw new IllegalStateException("POS timed out");
            return c;
        }
    }

    /** A loopback server (TLS with the key store's key, or plain TCP) answering a connection's first data
     *  with "RE:" and that data. */
    public static ServerSocket server(KeyStore ks) throws Exception {
        ServerSocket ss;
        if (ks == null) {
            ss = new ServerSocket(0, 5, LOOPBACK);
        } else {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PW);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            ss = c.getServerSocketFactory().createServerSocket(0, 5, LOOPBACK);
        }
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = ss.accept()) {
                    byte[] b = new byte[4096];
                    int n = s.getInputStream().read(b);
                    s.getOutputStream().write(("RE:" + new String(b, 0, n, ISO_8859_1)).getBytes(ISO_8859_1));
                    s.getInputStream().read();
                } catch (IOException e) {
                    if (ss.isClosed()) return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return ss;
    }

    /** A fresh self-signed key pair for the host name cn, made by keytool. */
    public static KeyStore keyStore(File dir, String cn) throws Exception {
        File f = new File(dir, cn + ".p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                "-alias", "k", "-dname", "CN=" + cn, "-ext", "SAN=dns:" + cn, "-validity", "2", "-storetype", "PKCS12",
                "-keystore", f.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) { ks.load(in, PW); }
        return ks;
    }

    public static String pem(KeyStore ks) throws Exception {
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(ks.getCertificate("k").getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    /** Sends msg over SSLSocketChannel trusting the PEM certificate; returns the answer, null when the
     *  handshake fails. */
    public static String tls(int port, String pem, String msg) throws Exception {
        SSLContext ctx = SSLUtil.createSSLContextSpecificCertAndDefaultCert(
                SSLUtil.getSpecificTrustManagersFromPem(new ByteArrayInputStream(pem.getBytes(ISO_8859_1))));
        SocketChannel ch = SocketChannel.open(new InetSocketAddress(LOOPBACK, port));
        ch.configureBlocking(false);
        SSLSocketChannel sc = new SSLSocketChannel(ch, 4096, ctx);
        if (sc.doHandShake() != 0) {
            ch.close();
            return null;
        }
        Thread reader = new Thread(sc);
        reader.setDaemon(true);
        reader.start();
        sc.write(ByteBuffer.wrap(msg.getBytes(ISO_8859_1)));
        for (int i = 0; i < 500 && sc.available() < msg.length() + 3; i++) Thread.sleep(10);
        String answer = new String(sc.read(sc.available()), ISO_8859_1);
        sc.close();
        return answer;
    }
}
