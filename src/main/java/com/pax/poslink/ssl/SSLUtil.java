/*
 * Builds client trust material. A PEM certificate is parsed into an in-memory key store holding
 * one entry, and the trust managers for that store are returned.
 * createSSLContextSpecificCertAndDefaultCert wraps such managers in one X509ExtendedTrustManager:
 * a server chain passes if any specific manager accepts it, and otherwise the platform default
 * manager decides. Client chains and accepted issuers also use the default. Every checked failure
 * is rethrown unchecked through sneakyThrow.
 */
package com.pax.poslink.ssl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLUtil {

    /**
     * Builds trust managers that trust the certificate read from a PEM stream.
     *
     * @param input stream holding a certificate like:
     *        <pre>{@code
     *        -----BEGIN CERTIFICATE-----
     *        (base64 encoded DER data)
     *        -----END CERTIFICATE-----
     *        }</pre>
     * @return the trust managers for that certificate
     */
    public static TrustManager[] getSpecificTrustManagersFromPem(InputStream input) {
        // Lines are joined without separators, so header, base64 body and footer arrive at
        // parseCertificate as one string. ISO-8859-1 maps each byte to one char, leaving the
        // base64 text unchanged.
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(input, "ISO-8859-1"));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            KeyStore localTrustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with nulls creates an empty key store that exists only in memory.
            localTrustStore.load(null, null);
            X509Certificate cert = parseCertificate(buffer.toString());
            // The single certificate is stored under the alias "ca", so the managers built from
            // this store accept chains anchored at it.
            localTrustStore.setCertificateEntry("ca", cert);
            TrustManagerFactory tmfFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmfFactory.init(localTrustStore);
            return tmfFactory.getTrustManagers();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Text before the first BEGIN marker is dropped and both markers are removed wherever they
     * occur. If the BEGIN marker is absent, indexOf gives -1 and substring throws, and that
     * exception is rethrown unchecked.
     */
    public static X509Certificate parseCertificate(String certString) {
        try {
            int beginIndex = certString.indexOf("-----BEGIN CERTIFICATE-----");
            certString = certString.substring(beginIndex);
            certString = certString.replaceAll("-----BEGIN CERTIFICATE-----", "");
            certString = certString.replaceAll("-----END CERTIFICATE-----", "");
            byte[] derBytes = Base64.decode(certString, 0);
            ByteArrayInputStream bais = new ByteArrayInputStream(derBytes);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(bais);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds an SSL context that trusts a server accepted by any of the given trust managers,
     * falling back to the default trust manager.
     * @param specificTms: user specified trust manager
     * @return the SSL context
     */
    public static SSLContext createSSLContextSpecificCertAndDefaultCert(final TrustManager[] specificTms) {
        try {
            final List<X509TrustManager> specificManagers = new ArrayList<>(8);

            // Only X509TrustManager entries are kept; any other kind of trust manager is ignored.
            for (TrustManager trustManager : specificTms) {
                if (trustManager instanceof X509TrustManager) {
                    specificManagers.add((X509TrustManager) trustManager);
                }
            }

            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with a null KeyStore gives the platform's default trust store.
            factory.init((KeyStore) null);
            TrustManager[] defaultManagers = factory.getTrustManagers();
            X509TrustManager defaultTrustManager = null;
            // If the default factory returns several X509 managers, the last one is used.
            for (TrustManager trustManager : defaultManagers) {
                if (trustManager instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) trustManager;
                }
            }

            final X509TrustManager finalDefaultTrustManager = defaultTrustManager;
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // means the default source is used.
            sslContext.init(null, new TrustManager[]{
                    new X509ExtendedTrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws
                                CertificateException {
                            // With no default manager, client chains pass unchecked.
                            if (finalDefaultTrustManager != null) {
                                finalDefaultTrustManager.checkClientTrusted(chain, authType);
                            }
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws
                                CertificateException {
                            checkServerTrusted(chain, authType, null, null);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            // Issuers from the default manager come first, followed by those of
                            // each specific manager in order.
                            List<X509Certificate> acceptedIssuers = new ArrayList<>();
                            if (finalDefaultTrustManager != null) {
                                Collections.addAll(acceptedIssuers, finalDefaultTrustManager.getAcceptedIssuers());
                            }
                            for (X509TrustManager specificManager : specificManagers) {
                                Collections.addAll(acceptedIssuers, specificManager.getAcceptedIssuers());
                            }
                            return acceptedIssuers.toArray(new X509Certificate[acceptedIssuers.size()]);
                        }

                        // The Socket and SSLEngine forms pass the connection on, so that a manager
                        // also checks the certificate against the host the connection was made to
                        // when endpoint identification is set on it.
                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
                                throws CertificateException {
                            checkServerTrusted(chain, authType, socket, null);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
                                throws CertificateException {
                            checkServerTrusted(chain, authType, null, engine);
                        }

                        private void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket,
                                                        SSLEngine engine) throws CertificateException {
                            // Specific managers are tried in order, and the first that accepts
                            // returns. Their rejections are dropped, so only the default manager's
                            // exception reaches the caller. For example, a chain ending at the PEM
                            // certificate passes at the specific manager; a chain from a public
                            // authority fails there and is then checked by the default.
                            for (X509TrustManager specificManager : specificManagers) {
                                try {
                                    SSLUtil.checkServerTrusted(specificManager, chain, authType, socket, engine);
                                    return;
                                } catch (CertificateException e) {
                                }
                            }
                            // With no default manager, a chain rejected by all specific managers
                            // fails with a CertificateException that has no message.
                            if (finalDefaultTrustManager == null) {
                                throw new CertificateException();
                            }
                            SSLUtil.checkServerTrusted(finalDefaultTrustManager, chain, authType, socket, engine);
                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
                                throws CertificateException {
                            checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
                                throws CertificateException {
                            checkClientTrusted(chain, authType);
                        }
                    }
            }, null);
            return sslContext;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * When both socket and engine are given, the engine form is used; the anonymous manager passes
     * at most one of them.
     */
    private static void checkServerTrusted(X509TrustManager manager, X509Certificate[] chain, String authType,
                                           Socket socket, SSLEngine engine) throws CertificateException {
        // Without a connection, or for a plain manager, the chain alone is checked.
        if (!(manager instanceof X509ExtendedTrustManager) || (socket == null && engine == null)) {
            manager.checkServerTrusted(chain, authType);
        } else if (engine != null) {
            ((X509ExtendedTrustManager) manager).checkServerTrusted(chain, authType, engine);
        } else {
            ((X509ExtendedTrustManager) manager).checkServerTrusted(chain, authType, socket);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
