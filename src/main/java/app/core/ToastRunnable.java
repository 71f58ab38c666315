/*
 * Shows a short toast with the given message after cancelling the one held in the shared static
 * AppHost.currentToast, so a new message replaces the previous one. Toast creation needs a thread
 * with a Looper, normally the main thread.
 */
package app.core;

import android.widget.Toast;

import java.io.InputStream;

class ToastRunnable implements Runnable {

    final AppHost owner;

    final String message;

    ToastRunnable(AppHost app, String s) {
        owner = app;
        message = s;
    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

    @Override
    public void run() {
        if (AppHost.currentToast != null) {
            AppHost.currentToast.cancel();
        }
        // Stored back into the static field so the next run can cancel this toast.
        AppHost.currentToast = Toast.makeText(owner.getApplicationContext(), message, Toast.LENGTH_SHORT);
        AppHost.currentToast.show();

    }
}
