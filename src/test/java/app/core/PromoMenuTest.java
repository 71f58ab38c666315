package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.solsatra.android.LATAM.BK34.StartGame;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The promotion menu over the running game, driven as the game's "more games" entry drives it. */
@RunWith(RobolectricTestRunner.class)
public class PromoMenuTest {

    private final Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
    private StartGame host;

    /** One frame: the key (0 for none), then the paint; the main looper runs what is due. */
    private boolean frame(int key) {
        boolean done = PromoMenu.handleKey(key);
        shadowOf(Looper.getMainLooper()).idle();
        PromoMenu.paint(g);
        return done;
    }

    private void open() throws Exception {
        host = Robolectric.buildActivity(StartGame.class).setup().get();
        PromoMenu.init(host, GameCanvas.instance, 800, 480);
        // The menu keeps the host of its first init for the life of the process; here each test
        // has its own.
        Field first = PromoMenu.class.getDeclaredField("host");
        first.setAccessible(true);
        first.set(null, host);
        PromoMenu.start2("Loading", 0);
        for (int i = 0; i < 20; i++) {
            assertFalse(frame(0));
        }
    }

    /**
     * Selects the entry shown, waits for the menu's worker to open its link, then leaves the menu
     * with back once the menu takes keys again.
     */
    private Intent select() throws Exception {
        frame(25);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(30);
            frame(0);
            started = shadowOf(host).getNextStartedActivity();
        }
        boolean left = false;
        for (int i = 0; i < 100 && !left; i++) {
            Thread.sleep(30);
            left = frame(26);
        }
        assertTrue(left);
        return started;
    }

    @Test
    public void movesThroughTheEntriesAndTheirLists() throws Exception {
        open();
        // Left from the first promoted game wraps to the operator, then the best sellers.
        frame(23);
        frame(23);
        frame(32);
        frame(32);
        frame(21);
        assertEquals("http://promo.example/redir/?game=DOM1&lg=EN", select().getDataString());
    }

    @Test
    public void opensAPromotedLinkInTheBrowser() throws Exception {
        open();
        for (int i = 0; i < 3; i++) {
            frame(24);
        }
        Intent view = select();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://operator.example/games?from=game&ctg=OFFER&lg=EN", view.getDataString());
    }

    @Test
    public void backReturnsToTheGame() throws Exception {
        open();
        assertFalse(frame(26));
        assertTrue(frame(0));
    }
}
