/*
 * Runnable that stores the WebView user-agent string in AppContext.userAgent.
 */
package app.core;

import android.webkit.WebView;

final class UserAgentLoader implements Runnable {
    
    public static final java.io.InputStream openResource(Class cla, String str) {
        return AppContext.getResourceAsStream(str);
    }
    
    public void run() {
        try {
            AppContext.userAgent = new WebView(AppContext.getContext()).getSettings().getUserAgentString();
        } catch (Exception e) {
            // Any failure, including creating the WebView, leaves a fixed fallback value, so
            // userAgent is set either way.
            AppContext.userAgent = "GL_EMU_001";
        }
    }

}
