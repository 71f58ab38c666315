package app.core;

import android.content.Context;
import android.widget.Toast;

import java.io.InputStream;

/**
 * All instances share one static Toast. A new message replaces the current text instead of
 * stacking toasts.
 */
public class ToastMessage extends Notification {

    /**
     * Negative timeouts passed to setTimeout cancel the toast.
     */
    public static final int NO_TIMEOUT = -2;

    public ToastMessage(String msg) {
        Context context = AppContext.getContext();
        // The toast is created only on first use. Afterwards it is reused with its original
        // duration.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * This constructor creates no toast. Timeout methods then fail until a message has been shown.
     */
    public ToastMessage(String s, String Rule, Action Action, Item Item) {
    }

    public static final InputStream openResource(Class cls, String resource) {
        return AppContext.getResourceAsStream(resource);
    }

    public static Toast toast = null;
    public static final Listener DEFAULT_LISTENER = null;

    @Override
    public void addCommand(Listener Listener) {
    }

    @Override
    public void handleEvent(Event Event) {
    }

    @Override
    public void removeCommand(Listener Listener) {
    }

    public void setDetail(Detail Detail) {
    }

    public int getFlags() {
        return 0;
    }

    public Item getItem() {
        return null;
    }

    public void setItem(Item Item) {
    }

    public Action getAction() {
        return null;
    }

    public void setAction(Action Action) {
    }

    public Detail getDetail() {
        return null;
    }

    public String getString() {
        return null;
    }

    public void setString(String string) {

    }

    public int getTimeout() {
        // This reads the shared toast, so it fails if no message was ever shown.
        return toast.getDuration();
    }

    public void setTimeout(int timeout) {
        // Any negative value, including NO_TIMEOUT, cancels the shown toast instead of changing
        // its duration.
        if (timeout < 0) {
            toast.cancel();
        } else {
            // Toast treats the value as its LENGTH_SHORT or LENGTH_LONG code, not as milliseconds.
            toast.setDuration(timeout);
        }
    }

}
