/*
 * Builds one TLS context from a PKCS12 keystore on the class path. The same store feeds both the
 * key managers, which present its key, and the trust managers, which accept only peers chaining to
 * its certificates. A missing store gives null; a wrong password or a broken store throws.
 */
package org.bradalix.lib;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The app's own TLS identity for EvtHelper.httpsRequest: the key and self-signed certificate in
 * app_tls.p12 (src/main/resources) are offered to the server and are the only certificate trusted.
 */
public class SslContextFactory {
	private static final String KEYSTORE = "app_tls.p12";
	private static final char[] PASSWORD = "bradalix".toCharArray();

	public static SSLContext createSslContext(Application app) throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException, CertificateException, UnrecoverableKeyException, IOException {
		// Looked up through the application's class loader, so the store must be packaged as a
		// Java resource, not as an Android asset.
		InputStream in = app.getClassLoader().getResourceAsStream(KEYSTORE);
		if (in == null)
			return null;
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try {
			keyStore.load(in, PASSWORD);
		} finally {
			// Closed in finally, so a load that throws still releases the stream.
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trust comes from the same store as the key, so the system's certificate authorities are
		// not consulted.
		tmf.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		// A null random source lets the provider use its default.
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}
}
