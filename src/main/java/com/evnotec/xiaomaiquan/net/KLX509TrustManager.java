/*
 * Validates server certificate chains against one root certificate stored as a compressed asset.
 * If that check fails, or the root could not be loaded, it falls back to the platform's default
 * trust store. The constructor loads the root, then builds one trust manager over the system store
 * and another over a keystore holding only that root. The socket-aware server check also runs
 * standard HTTPS hostname verification on the handshake session before the chain checks, while the
 * engine-aware one goes straight to the chain checks. The two-argument client check goes to the
 * system trust manager, and the socket and engine client overloads only log.
 */
package com.evnotec.xiaomaiquan.net;

import com.idonans.lang.util.AssetUtil;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.ZLibUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

public class KLX509TrustManager extends X509ExtendedTrustManager {
    /**
     * The bundled root, or null when the asset could not be read or parsed; getAcceptedIssuers
     * appends it even when it is null.
     */
    private X509Certificate mCertificate;
    /**
     * Never null after construction, because systemDefaultTrustManager throws instead of returning
     * null.
     */
    private X509TrustManager mSystemDefaultTrustManager;
    /**
     * Null when the root is missing or its keystore could not be built; server checks then use
     * only the system store.
     */
    private X509TrustManager mPinnedTrustManager;

    public KLX509TrustManager() {
        // Order matters: the pinned manager is built from the certificate loaded in this step.
        mCertificate = loadRootCertificate();
        mSystemDefaultTrustManager = systemDefaultTrustManager();
        mPinnedTrustManager = pinnedTrustManager(mCertificate);

        KQLog.d("NetDebug", "KLX509TrustManager mCertificate:\n" + mCertificate);
    }

    /**
     * Reads the asset, inflates it with ZLibUtils and parses one X.509 certificate. Any failure,
     * including an Error, is printed and returns null instead of being thrown.
     */
    private X509Certificate loadRootCertificate() {
        InputStream in = null;
        try {
            CertificateFactory ctf = CertificateFactory.getInstance("X.509");
            in = new ByteArrayInputStream(ZLibUtils.decompress(AssetUtil.readAll("evnotec.crt", null, null)));
            return (X509Certificate) ctf.generateCertificate(in);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //Ignore
                }
            }
        }
        return null;
    }

    private X509TrustManager systemDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initializes the factory with the platform's default trusted CAs.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Exactly one X509TrustManager is expected; any other result stops construction with
            // IllegalStateException.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            // A failed algorithm lookup becomes an AssertionError, so construction fails instead
            // of going on without a system trust manager.
            throw new AssertionError(); // The system has no TLS. Just give up.
        }
    }

    private X509TrustManager pinnedTrustManager(X509Certificate root) {
        if (root == null) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, so the root stored under alias
            // "evnotec" is its only trust anchor.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("evnotec", root);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // The first X509TrustManager the factory yields is used; if there is none, null is
            // returned.
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        KQLog.d("NetDebug", "KLX509TrustManager checkClientTrusted:" + chain + " authType:" + authType);
        // Delegated entirely to the system store; the bundled root plays no part in client checks.
        mSystemDefaultTrustManager.checkClientTrusted(chain, authType);
    }

    /**
     * https请求时服务端可以不校验客户端证书，但客户端需要校验这个。
     */
    @Override
    public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
        KQLog.d("NetDebug", "KLX509TrustManager checkServerTrusted:" + xcs + " authType:" + string);

        // A chain accepted by the pinned root returns at once. A rejection is printed, then the
        // same chain is checked against the system store, and that store's exception, if any, is
        // what the caller sees.
        if (mPinnedTrustManager != null) {
            try {
                mPinnedTrustManager.checkServerTrusted(xcs, string);

                return;
            } catch (CertificateException e) {
                e.printStackTrace();
            }
        }

        mSystemDefaultTrustManager.checkServerTrusted(xcs, string);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Builds a new array one longer than the system issuer list, copies the system issuers in
        // and puts the bundled root last; for example, 150 system CAs give 151 entries.
        X509Certificate[] issuers = mSystemDefaultTrustManager.getAcceptedIssuers();

        KQLog.d("NetDebug", "KLX509TrustManager getAcceptedIssuers:\n" + issuers[0]);

        X509Certificate[] trustCerts = new X509Certificate[issuers.length + 1];
        for (int i = 0; i < issuers.length; i++) {
            trustCerts[i] = issuers[i];
        }

        trustCerts[issuers.length] = mCertificate;
        return trustCerts;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String s, Socket socket) throws CertificateException {
        KQLog.d("NetDebug", "KLX509TrustManager checkClientTrusted cert:\n" + cert[0] + "\n authType:" + s + " socket:" + socket);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String s, Socket socket) throws CertificateException {
        KQLog.d("NetDebug", "KLX509TrustManager checkServerTrusted cert:\n" + cert[0] + "\nauthType:" + s + " socket:" + socket);
        // The extra checks run only for an SSLSocket; any other socket goes straight to the chain
        // checks.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            SSLSession sslSession = sslSocket.getHandshakeSession();
            SSLParameters sslParams = sslSocket.getSSLParameters();
            // getHandshakeSession is null outside a handshake in progress, so both reflective
            // lookups and the hostname check are skipped then.
            if (sslSession != null) {
                getOcspDataFromSession(sslSession);
                getTlsSctDataFromSession(sslSession);
            }
            if (sslSession != null && sslParams != null) {
                String endpointID = sslParams.getEndpointIdentificationAlgorithm();
                // Hostname verification runs only when the endpoint identification algorithm is
                // HTTPS; uppercasing with Locale.US lets "https" match as well.
                if (endpointID != null && "HTTPS".equals(endpointID.toUpperCase(Locale.US))) {
                    String host = sslSession.getPeerHost();
                    // Uses HttpsURLConnection's process-wide default HostnameVerifier on the
                    // session's peer host; a mismatch rejects the handshake with
                    // CertificateException.
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession)) {
                        throw new CertificateException("No subjectAltNames on the certificate match");
                    }
                }
            }
            // A null or empty chain or auth type throws IllegalArgumentException rather than
            // CertificateException.
            if (cert == null || cert.length == 0 ||
                    s == null || s.length() == 0) {
                throw new IllegalArgumentException("null or zero-length parameter");
            }
        }
        // Validate the chain against the pinned root or the system trust store
        checkServerTrusted(cert, s);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String s, SSLEngine sslEngine) throws CertificateException {
        KQLog.d("NetDebug", "KLX509TrustManager checkServerTrusted chain:" + cert[0] + "\n authType:" + s + " engine:" + sslEngine);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String s, SSLEngine sslEngine) throws CertificateException {
        KQLog.d("NetDebug", "KLX509TrustManager checkServerTrusted chain:" + cert[0] + "\n authType:" + s + " engine:" + sslEngine);
        // Unlike the socket overload, no hostname check happens here; the engine is only logged.
        checkServerTrusted(cert, s);
    }

    /**
     * Calls getStatusResponses on the session's runtime class by reflection and returns the first
     * entry as bytes. If the method is absent or access fails, the result is null. An exception
     * thrown by the method itself is rethrown wrapped in a RuntimeException.
     */
    private static byte[] getOcspDataFromSession(SSLSession session) {
        List<?> statusResponses = null;
        try {
            // getDeclaredMethod sees only methods the runtime class declares itself, not inherited
            // ones, so a session class without its own declaration gives null.
            Method method = session.getClass().getDeclaredMethod("getStatusResponses");
            method.setAccessible(true);
            Object obj = method.invoke(session);
            if (obj instanceof List<?>) {
                statusResponses = (List<?>) obj;
            }
        } catch (NoSuchMethodException ignored) {
        } catch (SecurityException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (IllegalArgumentException ignored) {
            // Fall through to return null
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
        // The first entry is cast to byte[], so an entry of any other type throws
        // ClassCastException.
        if (statusResponses != null && !statusResponses.isEmpty())
            return (byte[]) statusResponses.get(0);
        return null;
    }

    /**
     * Same reflective pattern for getPeerSignedCertificateTimestamp; a result that is not a byte
     * array gives null.
     */
    private static byte[] getTlsSctDataFromSession(SSLSession session) {
        try {
            Method method = session.getClass().getDeclaredMethod("getPeerSignedCertificateTimestamp");
            method.setAccessible(true);
            Object obj = method.invoke(session);
            if (obj instanceof byte[])
                return (byte[]) obj;
        } catch (NoSuchMethodException ignored) {
        } catch (SecurityException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (IllegalArgumentException ignored) {
            // Fall through to return null
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
        return null;
    }

}
