package app.core;

import java.io.InputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Defers each hostname decision to the verifier that was the platform default before this class
 * was loaded.
 */
final class PlatformHostnameVerifier implements HostnameVerifier {

    // Captured when the class is first used, before an instance is installed as the default.
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Only the resource name reaches AppContext; the class argument is not consulted.
     */
    public static final InputStream loadResource(Class cls, String resource) {
        return AppContext.getResourceAsStream(resource);
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Delegating to the captured verifier, not the current default, keeps this from calling
        // itself once installed as the default.
        return PLATFORM_VERIFIER.verify(hostname, session);
    }

}
