package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.SmsManager;

import com.solsatra.android.LATAM.BK34.R;
import com.solsatra.android.LATAM.BK34.SMS;
import com.solsatra.android.LATAM.BK34.SMSSender;
import com.solsatra.android.LATAM.BK34.Start;
import com.solsatra.android.LATAM.BK34.StartGame;

import device.ShadowFinishActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The promotion menu over the running game, driven as the game's "more games" entry drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinishActivity.class)
public class PromoMenuTest {

    private final Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
    private StartGame host;
    private Start launcher;

    /**
     * One frame: the key (0 for none), then the paint unless the menu is done; the main looper
     * runs what is due.
     */
    private boolean frame(int key) {
        boolean done = PromoMenu.handleKey(key);
        shadowOf(Looper.getMainLooper()).idle();
        if (!done) {
            PromoMenu.paint(g);
        }
        return done;
    }

    private void open() throws Exception {
        open(null);
    }

    /** The game's "more games" entry; the game is StartGame as the intent starts it. */
    private void open(Intent game) throws Exception {
        host = Robolectric.buildActivity(StartGame.class, game).setup().get();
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

    /**
     * The launcher's main menu, its logos gone by, starts the demo; a promoted game is selected in
     * the demo's menu and the launcher's Start comes up for the request.
     */
    private ActivityController<Start> buyInTheDemo() throws Exception {
        Start.game = null;
        launcher = Robolectric.buildActivity(Start.class).setup().get();
        Start.game.layoutTask.cancel();
        Start.game.showLayout(R.layout.layout_main_menu);
        launcher.findViewById(R.id.button_play_demo).performClick();
        open(shadowOf(launcher).getNextStartedActivityForResult().intent);
        frame(25);
        ShadowActivity.IntentForResult wrapper = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(111, wrapper.requestCode);
        return Robolectric.buildActivity(Start.class, wrapper.intent).setup();
    }

    @Test
    public void buysAPromotedGameBySmsAndComesBackToTheGame() throws Exception {
        ActivityController<Start> wrapper = buyInTheDemo();
        Start start = wrapper.get();
        // No SIM: the country, then the carrier, then the buy menu and its dialog.
        for (int id : new int[] {5445, 2246, R.id.button_get_the_game_confirmed}) {
            start.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        Robolectric.buildActivity(SMSSender.class, request.intent).setup();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("55501", sms.getDestinationAddress());
        // SMSSender's result once the radio has sent it
        shadowOf(start).receiveResult(request.intent, 1, null);
        assertEquals(R.layout.layout_sms_sent_sucess_igp, SmsMenuController.currentLayout);
        assertTrue(SmsUtils.getBooleanPref("PREFERENCES_BUY_GAME1", false));
        start.findViewById(R.id.button_main_menu_IGP).performClick();
        assertEquals(Integer.valueOf(111), ShadowFinishActivity.takeFinishRequest(host));
        // The system closes the wrapper; the launcher keeps the demo it runs.
        wrapper.pause().stop().destroy();
        assertSame(launcher, Start.instance);
        assertFalse(frame(26));
        assertTrue(frame(0));
    }

    @Test
    public void demoEndsOnTimeWhileAPromotedGameIsBought() throws Exception {
        ActivityController<Start> wrapper = buyInTheDemo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertEquals(Integer.valueOf(274), ShadowFinishActivity.takeFinishRequest(launcher));
        assertTrue(wrapper.get().isFinishing());
        assertFalse(SMS.awaitingResult);
    }

    @Test
    public void backReturnsToTheGame() throws Exception {
        open();
        assertFalse(frame(26));
        assertTrue(frame(0));
    }
}
