package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

/** The promotion menu from the game's "more games" entry, the game drawn frame by frame. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowFinishActivity.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoMenuTest extends GameWindow {

    private Start launcher;

    /** Starts the game as the intent does, then "more games" in its main menu; the menu loads. */
    private void open(Intent intent) throws Exception {
        // Robolectric's player needs media info for each source it is given; here every track
        // lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = Robolectric.buildActivity(StartGame.class, intent).setup();
        Thread.sleep(50);
        frames(2);
        // The menu keeps the host of its first init for the life of the process; here each test
        // has its own.
        Field first = PromoMenu.class.getDeclaredField("host");
        first.setAccessible(true);
        // The field is static, so the target object is null.
        first.set(null, app.get());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // 4 is the value select and backReturnsToTheGame treat as the menu being shown; 1 is the
        // game.
        assertEquals(4, Game.screen);
        // Gives the menu time to load before keys go to it.
        frames(20);
    }

    /**
     * Selects the entry shown, waits for the menu's worker to open its link, then goes back to the
     * game once the menu takes keys again.
     */
    private Intent select() throws Exception {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = null;
        // The worker opens the link off the main thread, so this polls up to 100 times 30 ms,
        // about 3 s; started stays null if nothing was opened.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(30);
            frames(1);
            started = shadowOf(app.get()).getNextStartedActivity();
        }
        // Back is pressed again each round, because the menu ignores keys until its worker is
        // done; this also gives up after about 3 s.
        for (int i = 0; i < 100 && Game.screen == 4; i++) {
            Thread.sleep(30);
            key(KeyEvent.KEYCODE_BACK);
        }
        // Fails here if the menu still had the screen when the polling gave up.
        assertEquals(1, Game.screen);
        return started;
    }

    @Test
    public void movesThroughTheEntriesAndTheirLists() throws Exception {
        open(null);
        // Left from the first promoted game wraps to the operator, then the best sellers.
        for (int code : new int[] {21, 21, 20, 20, 19}) {
            key(code);
        }
        assertEquals("http://promo.example/redir/?game=DOM1&lg=EN", select().getDataString());
    }

    @Test
    public void opensAPromotedLinkInTheBrowser() throws Exception {
        open(null);
        for (int i = 0; i < 3; i++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        Intent view = select();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://operator.example/games?from=game&ctg=OFFER&lg=EN", view.getDataString());
    }

    /**
     * The launcher's main menu, its logos gone by, starts the demo; in the demo's menu a promoted
     * game is selected and the launcher's Start comes up for the request.
     */
    private ActivityController<Start> buyInTheDemo() throws Exception {
        return requestInTheDemo(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** As buyInTheDemo, the promoted game's request made with the given key. */
    private ActivityController<Start> requestInTheDemo(int code) throws Exception {
        // These statics would otherwise carry over from an earlier test; setup must set Start.game
        // again, which the next line relies on.
        SMS.awaitingResult = false;
        Start.game = null;
        launcher = Robolectric.buildActivity(Start.class).setup().get();
        // Skips the logos: their task is stopped and the main menu is shown at once.
        Start.game.layoutTask.cancel();
        Start.game.showLayout(R.layout.layout_main_menu);
        launcher.findViewById(R.id.button_play_demo).performClick();
        // The demo is started for a result, and its intent is what opens the game here.
        open(shadowOf(launcher).getNextStartedActivityForResult().intent);
        key(code);
        ShadowActivity.IntentForResult wrapper = shadowOf(app.get()).getNextStartedActivityForResult();
        // The same code must come back in the game's finish request once the purchase ends.
        assertEquals(111, wrapper.requestCode);
        // The game goes to the background as the wrapper Start comes to the front.
        app.pause();
        // A second Start for the request; the launcher stays Start.instance, as buysAPromotedGame
        // asserts.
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
        // SMSSender hands the message to SmsManager, whose shadow records it instead of sending.
        Robolectric.buildActivity(SMSSender.class, request.intent).setup();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("55501", sms.getDestinationAddress());
        // SMSSender's result once the radio has sent it
        shadowOf(start).receiveResult(request.intent, 1, null);
        assertEquals(R.layout.layout_sms_sent_sucess_igp, SmsMenuController.currentLayout);
        assertTrue(SmsUtils.getBooleanPref("PREFERENCES_BUY_GAME1", false));
        start.findViewById(R.id.button_main_menu_IGP).performClick();
        // Start's main-menu button asks the game to finish the activity it started with code 111.
        assertEquals(Integer.valueOf(111), ShadowFinishActivity.takeFinishRequest(app.get()));
        // The system closes the wrapper and the game comes back; the launcher keeps its demo.
        wrapper.pause().stop().destroy();
        app.resume();
        assertSame(launcher, Start.instance);
        key(KeyEvent.KEYCODE_BACK);
        frames(1);
        assertEquals(1, Game.screen);
    }

    @Test
    public void demoEndsOnTimeWhileAPromotedGameIsBought() throws Exception {
        ActivityController<Start> wrapper = buyInTheDemo();
        // Sixty seconds of looper time, with no real waiting, run the demo's timer to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertEquals(Integer.valueOf(274), ShadowFinishActivity.takeFinishRequest(launcher));
        assertTrue(wrapper.get().isFinishing());
        // The flag must be cleared when the demo ends, or a later purchase would still wait for a
        // result.
        assertFalse(SMS.awaitingResult);
    }

    @Test
    public void showsThePriceAndTheLegalTextWhenTheSimHasOneCarrier() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Gives a SIM country, so the app can skip the country and carrier screens.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("xc");
        // a new process would not have the route an earlier test found
        Field route = SmsMenuController.class.getDeclaredField("cachedAction");
        route.setAccessible(true);
        route.set(null, -1);
        // Here the down key makes the request, not center.
        Start start = requestInTheDemo(KeyEvent.KEYCODE_DPAD_DOWN).get();
        assertTrue(SMS.getPriceIgp().startsWith("Buy the full game for 0.99 USD."));
        assertEquals(R.layout.layout_legal, SmsMenuController.currentLayout);
        String legal = ((TextView) start.findViewById(R.id.textView_legal_text)).getText().toString();
        assertTrue(legal.startsWith("Legal terms: the full game costs 0.99 USD"));
    }

    @Test
    public void backReturnsToTheGame() throws Exception {
        open(null);
        key(KeyEvent.KEYCODE_BACK);
        frames(1);
        assertEquals(1, Game.screen);
    }
}
