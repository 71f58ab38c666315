package app.core;

import android.content.Context;

import java.io.InputStream;

/**
 * Holds the running host's Context and opens the resources bundled with the app. A MIDP resource
 * path such as "/dataIGP" names the asset "dataIGP".
 */
public class AppContext {

    /** Debug printing switch of the audio players. */
    public static boolean debug = false;
    /** Logging switch of the view notifications; it has no effect. */
    public static boolean enabled = false;
    /** Read by StoreCursor; it has no effect. */
    public static boolean lenientMode = false;
    /** Filled by UserAgentLoader. */
    public static String userAgent = null;

    private static Context context = null;

    public static Context getContext() {
        return context;
    }

    /**
     * AppHost sets itself here in onCreate, before any screen is made.
     */
    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Opens an asset by MIDP path, with or without the leading "/".
     *
     * @return the stream, or null when there is no context or no such asset
     */
    public static InputStream getResourceAsStream(String name) {
        if (context == null || name == null) {
            return null;
        }
        // Every leading slash is stripped, so "//dataIGP" also opens "dataIGP", because asset
        // paths are relative.
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        // Any failure to open, such as a missing asset, gives null instead of an exception.
        try {
            return context.getAssets().open(name);
        } catch (Exception e) {
            return null;
        }
    }
}
