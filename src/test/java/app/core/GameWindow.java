package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;

import com.solsatra.android.LATAM.BK34.StartGame;

import java.time.Duration;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/** StartGame in its window, drawn frame by frame as the device does, keys given to the activity. */
abstract class GameWindow {

    ActivityController<StartGame> app;
    /**
     * 800x480 pixels matches the test's w800dp-h480dp screen at mdpi, where 1 dp is 1 pixel.
     */
    final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

    @After
    public void end() throws Exception {
        if (app != null && !app.get().isDestroyed()) {
            // The activity is taken down in lifecycle order, once, unless a test has already
            // destroyed it.
            app.pause().stop().destroy();
        }
        // the old game thread ends before the next test starts a game: its last steps clear the
        // string table and finish the host, which would hit the next game
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement f : t.getStackTrace()) {
                // Each thread inside GameCanvas.run is joined for up to 5 s. A thread that does
                // not end by then is left running.
                if (f.getClassName().equals(GameCanvas.class.getName()) && f.getMethodName().equals("run")) {
                    t.join(5000);
                }
            }
        }
    }

    /** Draws the window n times: each draw is one frame of the game. */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            // 20 ms of looper time passes before each draw, so timed messages due by then run
            // first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            app.get().getWindow().getDecorView().draw(new Canvas(screen));
        }
    }

    /** Presses and releases an Android key, then runs a frame. */
    void key(int code) {
        for (int action = KeyEvent.ACTION_DOWN; action <= KeyEvent.ACTION_UP; action++) {
            app.get().dispatchKeyEvent(new KeyEvent(action, code));
        }
        frames(1);
    }
}
