package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solsatra.android.LATAM.BK34.R;
import com.solsatra.android.LATAM.BK34.SMSSender;
import com.solsatra.android.LATAM.BK34.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's jobs, through Start as the app runs it. The profiles are the shipped placeholder
 * ones: Examplia (XA) with two SMS carriers, Samplia (XB) with one WAP carrier, Testland (XC) with
 * one SMS carrier.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private Start start;

    @Test
    public void splashShowsBothLogosThenTheMainMenuWithTheDemoText() throws Exception {
        start = Robolectric.buildActivity(Start.class).setup().get();
        // The first layout is the operator logo screen.
        assertEquals(R.layout.layout_operator, SmsMenuController.currentLayout);
        // the logos go by on java.util.Timer, in real time
        for (long end = System.currentTimeMillis() + 10000; SmsMenuController.currentLayout != R.layout.layout_main_menu && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.layout.layout_main_menu, SmsMenuController.currentLayout);
        assertEquals("Play the demo for 60 seconds. Demos left: 3.", text(R.id.text_view_trials_messasge));
        assertTrue(start.findViewById(R.id.button_play_demo).isShown());
    }

    @Test
    public void demoEndsOnTimeAndItsAttemptsCountDown() {
        launch();
        click(R.id.button_play_demo);
        ShadowActivity.IntentForResult game = shadowOf(start).getNextStartedActivityForResult();
        assertEquals("com.solsatra.android.LATAM.BK34.StartGame", game.intent.getComponent().getClassName());
        // 274 is the request code Start uses for the game.
        assertEquals(274, game.requestCode);
        // At 59 s the demo is still on. At 60 s the demo-ended screen is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59000));
        assertEquals(R.layout.layout_main_menu, SmsMenuController.currentLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(R.layout.layout_demo_ended, SmsMenuController.currentLayout);
        assertTrue(start.findViewById(R.id.button_get_the_game).isShown());

        // Each demo started takes one from the count: 3, then 2, then none after the third.
        launch();
        assertEquals("Play the demo for 60 seconds. Demos left: 2.", text(R.id.text_view_trials_messasge));
        click(R.id.button_play_demo);
        launch();
        click(R.id.button_play_demo);
        launch();
        assertEquals(start.getString(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS), text(R.id.text_view_trials_messasge));
        assertFalse(start.findViewById(R.id.button_play_demo).isShown());
    }

    @Test
    public void leavingTheDemoEarlyQuits() {
        launch();
        click(R.id.button_play_demo);
        Intent game = shadowOf(start).getNextStartedActivityForResult().intent;
        // Leaving the game with RESULT_CANCELED makes the app exit with status 0.
        assertEquals(Integer.valueOf(0), exitStatus(() -> shadowOf(start).receiveResult(game, Activity.RESULT_CANCELED, null)));
    }

    @Test
    public void countrySelectionListsTheCountriesWithoutASim() {
        launch();
        click(R.id.button_get_the_game);
        // With no SIM country every country is listed.
        assertEquals(R.layout.layout_country_selection, SmsMenuController.currentLayout);
        assertTrue(button("Examplia").isShown());
        assertTrue(button("Samplia").isShown());
        assertTrue(start.findViewById(R.id.button_other_countries).isShown());
        // Testland has one carrier: its buy menu comes at once
        button("Testland").performClick();
        assertEquals(R.layout.layout_sms_buy_menu, SmsMenuController.currentLayout);
    }

    @Test
    public void carrierSelectionLeadsToTheBuyMenu() {
        // The SIM's lower-case "xa" must match profile code XA.
        sim("xa");
        launch();
        click(R.id.button_get_the_game);
        assertEquals(R.layout.layout_carrier_selection, SmsMenuController.currentLayout);
        assertTrue(button("Examplia Mobile").isShown());
        assertTrue(button("Other operators").isShown());
        button("Examplia Wireless").performClick();
        assertEquals(R.layout.layout_sms_buy_menu, SmsMenuController.currentLayout);
        // Choosing a carrier saves its profile id, "102" for Examplia Wireless.
        assertEquals("102", SmsUtils.getStringPref("PREFERENCES_SELECTED_PROFILE"));
    }

    @Test
    public void wapRouteWarnsThenOpensTheBrowser() {
        // A SIM country with no profile ("zz") takes the WAP route.
        sim("zz");
        launch();
        click(R.id.button_get_the_game);
        assertTrue(shownDialog().isShowing());
        assertEquals(start.getString(R.string.MENUITEM_WAP_WARNING), shadowOf(shownDialog()).getMessage().toString());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent browser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(start.getString(R.string.config_wap_site), browser.getDataString());
    }

    @Test
    public void buyMenuShowsThePrice() {
        buyMenu("Examplia Wireless");
        assertEquals("Buy the full game for 2.49 USD. Taxes included.", text(R.id.textView_cost_warning));
    }

    @Test
    public void legalAndClubScreensShowTheOperatorTexts() {
        buyMenu("Examplia Mobile");
        click(R.id.button_legal_glclub);
        click(R.id.button_legal);
        assertTrue(text(R.id.textView_legal_text).startsWith("Legal terms: the full game costs $2.99"));
        back();
        click(R.id.button_glclub_buy);
        assertEquals("Join the game club for $0.99 a week: one SMS to 55501.", text(R.id.textView_join_glclub_text));
        click(R.id.button_legal_join_glclub);
        assertTrue(text(R.id.textView_tyc_glclub_text).contains("charged by SMS from 55501"));
        click(R.id.button_full_tyc);
        assertTrue(text(R.id.textView_more_tyc_glclub_text).startsWith("Full club terms:"));
    }

    @Test
    public void purchaseSendsTheSmsAndShowsTheSentScreen() {
        buyMenu("Examplia Mobile");
        ShadowSmsManager.TextSmsParams sms = buy(Activity.RESULT_OK);
        assertEquals("55501", sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith("BUY "));
        assertEquals(R.layout.layout_sms_sent_sucess, SmsMenuController.currentLayout);
        assertTrue(SmsUtils.getBooleanPref("PREFERENCES_SMS_WAS_SENT", false));
        assertFalse(SmsUtils.getBooleanPref("PREFERENCES_GAME_UNLOCKED", false));
    }

    @Test
    public void failedSendShowsTheFailedScreenWithRetry() {
        buyMenu("Examplia Mobile");
        buy(SmsManager.RESULT_ERROR_RADIO_OFF);
        assertEquals(R.layout.layout_sms_sent_failed, SmsMenuController.currentLayout);
        assertFalse(SmsUtils.getBooleanPref("PREFERENCES_SMS_WAS_SENT", false));
        click(R.id.button_sms_try_again);
        assertEquals(start.getString(R.string.MAINTEXT_CONFIRMATION_SMS), shadowOf(shownDialog()).getMessage().toString());
    }

    @Test
    public void emptyOrWrongUnlockCodeAsksToTryAgain() {
        buyMenu("Examplia Mobile");
        buy(Activity.RESULT_OK);
        click(R.id.button_main_menu);
        click(R.id.button_insert_code);
        click(R.id.button_confirm_code);
        assertEquals(start.getString(R.string.MAINTEXT_UNLOCK_FAILED), text(R.id.textView_wrong_code));
        assertEquals(start.getString(R.string.MENUITEM_UNLOCK_TRY_AGAIN), text(R.id.button_confirm_code));
        ((EditText) start.findViewById(R.id.editText_input_code)).setText("1");
        click(R.id.button_confirm_code);
        assertEquals(R.layout.layout_input_code, SmsMenuController.currentLayout);
        assertFalse(SmsUtils.getBooleanPref("PREFERENCES_GAME_UNLOCKED", false));
    }

    @Test
    public void smsFromAnotherNumberOrWithoutTheCodeUnlocksNothing() {
        buyMenu("Examplia Mobile");
        buy(Activity.RESULT_OK);
        receiveSms("55999", "your code");
        // A text from a number other than the carrier's is ignored, and the sent screen stays.
        assertEquals(R.layout.layout_sms_sent_sucess, SmsMenuController.currentLayout);
        // "+55501" counts as the carrier's 55501. Without a code in the text it shows the failed
        // screen.
        receiveSms("+55501", "no code here");
        assertEquals(R.layout.layout_sms_sent_failed, SmsMenuController.currentLayout);
        assertFalse(SmsUtils.getBooleanPref("PREFERENCES_GAME_UNLOCKED", false));
    }

    @Test
    public void unlockedGameStartsTheFullGameAtLaunch() {
        // Start.game is cleared and only create() is run: an unlocked game starts StartGame
        // without "IS_DEMO" and finishes Start.
        Start.game = null;
        SmsUtils.setContext(RuntimeEnvironment.getApplication());
        SmsUtils.putPref("PREFERENCES_GAME_UNLOCKED", true);
        start = Robolectric.buildActivity(Start.class).create().get();
        Intent game = shadowOf(start).getNextStartedActivity();
        assertEquals("com.solsatra.android.LATAM.BK34.StartGame", game.getComponent().getClassName());
        assertFalse(game.hasExtra("IS_DEMO"));
        assertTrue(start.isFinishing());
    }

    @Test
    public void helpAndSupportShowTheirTexts() {
        SmsUtils.setContext(RuntimeEnvironment.getApplication());
        SmsUtils.putPref("PREFERENCES_SMS_WAS_SENT", true);
        launch();
        click(R.id.button_help);
        assertEquals(start.getString(R.string.MAINTEXT_HELP), text(R.id.text_view_help));
        back();
        click(R.id.button_support);
        assertEquals(start.getString(R.string.MAINTEXT_SUPPORT), text(R.id.text_view_help));
    }

    @Test
    public void backKeyGoesBackBetweenScreens() {
        launch();
        click(R.id.button_get_the_game);
        back();
        assertEquals(R.layout.layout_main_menu, SmsMenuController.currentLayout);
        click(R.id.button_get_the_game);
        button("Examplia").performClick();
        button("Examplia Mobile").performClick();
        click(R.id.button_legal_glclub);
        click(R.id.button_legal);
        back();
        assertEquals(R.layout.layout_sms_buy_menu, SmsMenuController.currentLayout);
        back();
        assertEquals(R.layout.layout_carrier_selection, SmsMenuController.currentLayout);
        back();
        assertEquals(R.layout.layout_country_selection, SmsMenuController.currentLayout);
        assertFalse(start.isFinishing());
    }

    @Test
    public void exitDialogEndsTheApp() {
        launch();
        click(R.id.button_exit);
        assertEquals(start.getString(R.string.MAINTEXT_CONFIRMATION_EXIT), shadowOf(shownDialog()).getMessage().toString());
        assertEquals(Integer.valueOf(0), exitStatus(() -> dialogButton(AlertDialog.BUTTON_POSITIVE)));
    }

    @Test
    @Config(qualifiers = "es")
    public void languageFollowsTheDeviceLocale() throws Exception {
        // The selected locale is static, so it is cleared by reflection. The device's "es" is then
        // read instead of a language left from an earlier test.
        Field selected = LocaleManager.class.getDeclaredField("selectedLocale");
        selected.setAccessible(true);
        selected.set(null, null);
        LocaleManager.clearInstance();
        launch();
        assertEquals("es", SmsUtils.getStringPref("PREFERENCES_SELECTED_LANGUAGE"));
        click(R.id.button_exit);
        assertEquals(new Locale("es"), start.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void profilesGiveTheirCountriesOnceAndNoValueForASlotNeverSet() {
        SmsUtils.setContext(RuntimeEnvironment.getApplication());
        ProfilesManager profiles = new ProfilesManager();
        assertFalse(profiles.parseProfiles());
        String[] countries = profiles.getUniquePropertyValues(SmsProfile.PROPERTY_COUNTRY, 0, false);
        Arrays.sort(countries);
        assertEquals("[Examplia, Samplia, Testland]", Arrays.toString(countries));
        // A profile whose values were never set gives null for each of them, not an empty string.
        SmsProfile empty = new SmsProfile("900");
        assertNull(empty.getProperty(SmsProfile.PROPERTY_3));
        assertNull(empty.getPropertyValue(SmsProfile.PROPERTY_COUNTRY, 0));
        // a country is one country whatever the case of its code
        CountryInfo lower = new CountryInfo("Examplia");
        lower.setCode("xa");
        CountryInfo upper = new CountryInfo("Examplia");
        upper.setCode("XA");
        // Codes that differ only in case make equal CountryInfo objects, so the set holds one.
        assertEquals(1, new HashSet<Object>(Arrays.asList(lower, upper)).size());
    }

    /** Starts the app as a new process would and shows the main menu, as the logo timer does. */
    private void launch() {
        // The statics are reset as a new process would have them. The logo timer is cancelled and
        // the main menu shown at once.
        Start.game = null;
        SmsMenuController.mainMenuInitialized = false;
        start = Robolectric.buildActivity(Start.class).setup().get();
        Start.game.layoutTask.cancel();
        Start.game.showLayout(R.layout.layout_main_menu);
    }

    private void buyMenu(String carrier) {
        launch();
        click(R.id.button_get_the_game);
        button("Examplia").performClick();
        button(carrier).performClick();
        assertEquals(R.layout.layout_sms_buy_menu, SmsMenuController.currentLayout);
    }

    /**
     * Confirms the purchase on the buy menu; SMSSender runs and the radio answers with the given
     * result, which goes back to Start.
     */
    private ShadowSmsManager.TextSmsParams buy(int radioResult) {
        click(R.id.button_get_the_game_confirmed);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        // 666 is the request code Start uses for the SMS sender.
        assertEquals(666, request.requestCode);
        SMSSender sender = Robolectric.buildActivity(SMSSender.class, request.intent).setup().get();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
        // The saved sent intent goes out as an ordered broadcast carrying the radio's result code,
        // as the radio would send it.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sent, null, null, null, radioResult, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sender.isFinishing());
        // The sender's result code is handed back to Start, as if SMSSender had returned.
        shadowOf(start).receiveResult(request.intent, shadowOf(sender).getResultCode(), null);
        return sms;
    }

    private void receiveSms(String from, String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {device.Device.deliverPdu(from, text)});
        // "3gpp" tells the receiver how to parse the PDU.
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sim(String country) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    private void click(int id) {
        start.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) start.findViewById(id)).getText().toString();
    }

    /** @return the shown button with that label, or null */
    private Button button(String label) {
        return button(start.getWindow().getDecorView(), label);
    }

    private static Button button(View v, String label) {
        if (v instanceof Button && v.isShown() && label.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        // Depth-first: the first shown button with that label wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i), label);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private static AlertDialog shownDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void dialogButton(int which) {
        shownDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** @return the status the action called System.exit with, or null */
    private static Integer exitStatus(Runnable action) {
        // System.exit is caught by a SecurityManager whose checkExit throws. checkPermission
        // allows everything else.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            return null;
        } catch (RuntimeException e) {
            // The exit may come back wrapped in other exceptions, so causes are walked to find
            // ExitCalled. Any other exception goes on.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ExitCalled) {
                    return ((ExitCalled) t).status;
                }
            }
            throw e;
        } finally {
            // The earlier manager is put back even when the action throws.
            System.setSecurityManager(before);
        }
    }

    /**
     * ExitCalled is a SecurityException, so it is unchecked and passes out of checkExit and any
     * callers without being declared.
     */
    private static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }
}
