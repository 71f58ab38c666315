/*
 * Every certificate decision is handed to the platform's default X509 trust manager, which is
 * rebuilt on each call from a TrustManagerFactory initialised with the system certificate store.
 * The two check methods throw CertificateException when a chain is rejected or when the default
 * manager cannot be obtained. getAcceptedIssuers returns an empty array in that case instead. The
 * owner reference is stored but none of the methods shown read it.
 */
package app.core;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class ConnectionTrustManager implements X509TrustManager {
			final SecureConnection owner;
			ConnectionTrustManager(SecureConnection o) {
				owner = o;
			}

			// The platform's trust manager backed by the system certificate store
			private static X509TrustManager defaultTrustManager() throws CertificateException {
				try {
					TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// A null KeyStore makes the factory load the platform's default trusted
					// certificates rather than an app-supplied store.
					factory.init((KeyStore) null);
					// The first X509TrustManager the factory offers is used, and any other kinds
					// are skipped.
					for (TrustManager manager : factory.getTrustManagers()) {
						if (manager instanceof X509TrustManager)
							return (X509TrustManager) manager;
					}
				} catch (GeneralSecurityException e) {
					throw new CertificateException(e);
				}
				// Reached only when the factory yields no X509TrustManager at all.
				throw new CertificateException("No default X509TrustManager");
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				try {
					return defaultTrustManager().getAcceptedIssuers();
				} catch (CertificateException e) {
					// Callers get an empty list, not an exception, when the default manager cannot
					// be built.
					return new X509Certificate[0];
				}
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
				defaultTrustManager().checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
				// A new factory is created for every handshake check, so nothing is cached between
				// calls.
				defaultTrustManager().checkServerTrusted(chain, authType);
			}
}
