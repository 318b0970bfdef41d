/*
 * makeContext turns PEM text into a TLS context that trusts only the certificates in that text.
 * loadPEMTrustStore parses every certificate into an empty key store of the platform's default
 * type, and a TrustManagerFactory is initialised from that store. The factory keeps no state, and
 * getInstance returns one shared object.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ssl;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds trust from PEM certificates, so that HTTPS trusts exactly the bundled CA.
 */
public class SSLContextFactory {
    private static SSLContextFactory _singleton = null;

    public static synchronized SSLContextFactory getInstance() {
        if (_singleton == null) {
            _singleton = new SSLContextFactory();
        }
        return _singleton;
    }

    /**
     * A key store holding every certificate of the PEM text as a trusted entry.
     */
    public KeyStore loadPEMTrustStore(String certificateString) throws Exception {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) creates an empty store; a key store must be loaded before entries can be
        // added.
        trustStore.load(null);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        int i = 0;
        // generateCertificates reads every certificate in concatenated PEM text, and the counter
        // names them ca0, ca1 and so on, so each gets its own alias.
        for (Certificate cert : factory.generateCertificates(new ByteArrayInputStream(certificateString.getBytes("US-ASCII")))) {
            trustStore.setCertificateEntry("ca" + i++, cert);
        }
        return trustStore;
    }

    public SSLContext makeContext(String certificateString) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(loadPEMTrustStore(certificateString));
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null random means the default
        // source is used.
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }
}
