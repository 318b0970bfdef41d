/*
 * Sets up HTTPS clients that trust a CA certificate bundled as a raw resource. init must run
 * first: it reads the PEM text into caCertificate, from which both the cached SSLContext and the
 * trust store for AsyncHttpClient are built. createURLConnection applies that context and the
 * platform default hostname verifier to HTTPS connections, while createAsyncHttpClient wraps the
 * same context in an Apache SSLSocketFactory. Failures are printed and swallowed, leaving fields
 * null.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.R;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ssl.SSLContextFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class HttpsUtils {

    private static String caCertificate = null;
    private static SSLContext sslContext = null;
    private static HostnameVerifier hostnameVerifier = null;

    /**
     * Loads the bundled CA certificate.
     */
    public static void init(Context context) {
        try {
            // Any failure here, such as an unreadable resource, leaves caCertificate null.
            InputStream is = context.getResources().openRawResource(R.raw.cert);
            caCertificate = readStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-HTTPS connections are returned unchanged. HTTPS ones fetch the shared context on each
     * call, but it is built only once.
     */
    public static URLConnection createURLConnection(URL url) throws Exception {
        URLConnection urlConnect = url.openConnection();
        if (urlConnect instanceof HttpsURLConnection) {
            ((HttpsURLConnection) urlConnect).setSSLSocketFactory(getSSLContext().getSocketFactory());
            ((HttpsURLConnection) urlConnect).setHostnameVerifier(getHostnameVerifier());
        }
        return urlConnect;
    }

    public static AsyncHttpClient createAsyncHttpClient() {
        // HttpClient
        AsyncHttpClient client = new AsyncHttpClient();

        // SetCerts
        try {
            // If building the trust store or factory throws, the exception is printed and the
            // client is returned without the custom socket factory.
            KeyStore keyStore = SSLContextFactory.getInstance().loadPEMTrustStore(caCertificate);
            // The key store goes to the superclass constructor, but both createSocket overrides
            // delegate to the shared SSLContext's socket factory. The layered variant wraps an
            // existing socket for the given host and port.
            SSLSocketFactory sf = new SSLSocketFactory(keyStore) {
                @Override
                public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
                    return HttpsUtils.getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
                }

                @Override
                public Socket createSocket() throws IOException {
                    return HttpsUtils.getSSLContext().getSocketFactory().createSocket();
                }
            };
            // This client checks hostnames with Apache's browser-compatible verifier, not the
            // platform default used by createURLConnection.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            client.setSSLSocketFactory(sf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    private static SSLContext getSSLContext() {
        // If creation throws, the field stays null and the next call tries again.
        if (sslContext == null) {
            try {
                sslContext = SSLContextFactory.getInstance().makeContext(caCertificate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sslContext;
    }

    private static HostnameVerifier getHostnameVerifier() {
        if (hostnameVerifier == null) {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        return hostnameVerifier;
    }

    /**
     * Reads the whole stream in 1 KB chunks and converts the bytes with the platform default
     * charset. A null stream yields "", and closing the buffered wrapper also closes the
     * underlying resource stream.
     */
    private static String readStream(InputStream is) throws IOException {
        if (is == null) {
            return "";
        } else {
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(is);
                int len;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                while ((len = bis.read(buf)) >= 0) {
                    os.write(buf, 0, len);
                }
                return os.toString();
            } finally {
                if (bis != null) {
                    bis.close();
                }
            }
        }
    }
}
