/*
 * Shows a short Android toast in place of a screen, with one static Toast shared by all instances.
 * Building a ToastMessage shows its text at once. The command, item, image, slider and string
 * members do nothing or return null or 0. The timeout calls act on the shared toast: a negative
 * value hides it, and any other value sets its duration.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

import java.io.InputStream;

public class ToastMessage extends Screen {

    public static final int NO_TIMEOUT = -2;

    public ToastMessage(String msg) {
        Context context = AppContext.getContext();
        // Because the toast is shared, a newer message replaces the text of one still on screen
        // instead of stacking another toast. Toast.makeText needs a thread with a Looper, normally
        // the main thread.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Shows the alert text as the one-argument constructor does; the title, image and type are
     * not shown.
     */
    public ToastMessage(String title, String text, BitmapImage image, Item type) {
        this(text);
    }

    public static final InputStream openResource(Class cls, String resource) {
        return AppContext.getResourceAsStream(resource);
    }

    /**
     * Holds the last toast made across all instances. getTimeout and setTimeout throw
     * NullPointerException if no ToastMessage has been built yet.
     */
    public static Toast toast = null;
    public static final MenuCommand DEFAULT_COMMAND = null;

    @Override
    public void addCommand(MenuCommand command) {
    }

    @Override
    public void setCommandListener(CommandListener listener) {
    }

    @Override
    public void removeCommand(MenuCommand command) {
    }

    public void setSliderBar(SliderBar sliderBar) {
    }

    public int getFlags() {
        return 0;
    }

    public Item getItem() {
        return null;
    }

    public void setItem(Item type) {
    }

    public BitmapImage getImage() {
        return null;
    }

    public void setImage(BitmapImage image) {
    }

    public SliderBar getSliderBar() {
        return null;
    }

    public String getString() {
        return null;
    }

    public void setString(String string) {

    }

    public int getTimeout() {
        // Returns the toast's duration setting, Toast.LENGTH_SHORT or LENGTH_LONG, not a time in
        // milliseconds.
        return toast.getDuration();
    }

    public void setTimeout(int timeout) {
        if (timeout < 0) {
            // NO_TIMEOUT (-2), like any negative value, hides the shared toast at once.
            toast.cancel();
        } else {
            toast.setDuration(timeout);
        }
    }

}
