package tw.com.dorraro.powereip.model;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sets HttpsURLConnection (Volley's HurlStack) to trust the certificates that the platform's trust
 * store trusts. Its host name check stays as it is.
 */
public class SSLAgent {
    private static SSLAgent instance;

    public static synchronized SSLAgent getInstance() {
        if (instance == null) instance = new SSLAgent();
        return instance;
    }

    public void trustPlatformCertificates() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] platform = factory.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, platform, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
