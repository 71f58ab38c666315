package app.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hands every check to the verifier that was the default when this was built. The answer is always
 * whatever that verifier returns.
 */
class ConnectionHostnameVerifier implements HostnameVerifier {			
			final SecureConnection owner;
			// Captured at construction so that installing this verifier as the default cannot make it call itself
			private final HostnameVerifier defaultVerifier;
			ConnectionHostnameVerifier(SecureConnection o) {
				owner = o;
				defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			}

			@Override
			public boolean verify(String hostname, SSLSession session) {
				// This uses the verifier captured at construction. A default installed later is
				// not consulted.
				return defaultVerifier.verify(hostname, session);
			}
}
