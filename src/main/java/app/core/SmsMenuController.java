/*
 * Runs the purchase and demo menus that sit in front of a game: it picks screens, fills them with
 * country, carrier, legal and price text, and sends the user to a demo, the full game, a WAP page
 * or an SMS purchase. showLayout is the hub: it sets the content view, runs the setup routine for
 * that layout, and gives every button it collects the shared click listener. Most state is static
 * and shared across instances and activity restarts: the profile and locale managers, the country
 * and carrier lists, the cached action, and the current and previous layout. onCreate must run
 * first because it loads the game names, demo settings, SIM country and profiles that the other
 * methods read; onResume then shows the current layout.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.LATAM.BK34.R;
import com.solsatra.android.LATAM.BK34.SMS;
import com.solsatra.android.LATAM.BK34.Start;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

public class SmsMenuController
{
	/**
	 * Bounds passed to SmsUtils.randomInt in onCreate when no unique number has been stored yet.
	 */
	public static final int MAX_UNIQUE_CODE = 9999;
	public static final int MIN_UNIQUE_CODE = 1111;

	/**
	 * These selection actions share values with the purchase actions below, so 1 and 2 appear in
	 * both sets; getAction returns values from both, and the switches treat 1 and 2 as carrier and
	 * country selection.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_CARRIER_SELECT = 1;
	public static final int ACTION_COUNTRY_SELECT = 2;

	public static final int COUNTRY_ID_BASE = 5445;
	public static final int CARRIER_ID_BASE = 2245;
	public static final int OTHERS_ID = 222;
	public static final int OTHER_OPERATORS_ID = 333;

	/**
	 * getAction returns ACTION_WAP (0), ACTION_OPERATOR_SETUP (3) and ACTION_FULL_SMS (4) from
	 * this set, alongside ACTION_CARRIER_SELECT (1) and ACTION_COUNTRY_SELECT (2) from the set
	 * above.
	 */
	public static final int ACTION_WAP = 0;
	public static final int ACTION_SMS_DIRECT = 1;
	public static final int ACTION_SMS_CONFIRM = 2;
	public static final int ACTION_OPERATOR_SETUP = 3;
	public static final int ACTION_FULL_SMS = 4;

	public static final String UNLOCK_KEYWORD = "UNLOCK";
	public static final String UNLOCK_GAME_EXTRA = "UNLOCK_GAME";
	public static final String UPDATE_VERSION_CODE = "V011";
	public static final String UNLOCK_VERSION_CODE = "V006";
	public static final String LINE_BREAK_MARK = "^";
	public static final char CURRENCY_SIGN_CHAR = (char) 164;
	public static final String CURRENCY_SIGN_STRING = new String(CURRENCY_SIGN_CHAR + "");
	public static final String BULLET_TAG = "(BULLET)";
	public static final String BULLET_MARKER_PREFIX = "^(BULLET)";
	public static final String GLCLUB_LEGAL_TAG = "<glclub_more_legal>";
	public static final char GUILLEMET_OPEN_CHAR = (char) 171;
	public static final String GUILLEMET_OPEN_STRING = new String(GUILLEMET_OPEN_CHAR + "");
	public static final String RED_FONT_BEGIN_TAG = "(FONT_RED_BEGIN)";
	public static final char GUILLEMET_CLOSE_CHAR = (char) 172;
	public static final String GUILLEMET_CLOSE_STRING = new String(GUILLEMET_CLOSE_CHAR + "");
	public static final String RED_FONT_END_TAG = "(FONT_RED_END)";

	public static final int DEFAULT_TIMEOUT_MS = 5000;
	public static final int HASH_SEED_VALUE = 53412;

	/**
	 * Replaced with a fresh instance on the first main-menu visit, and read by showLayout,
	 * refreshCurrentLayout and the language and carrier helpers.
	 */
	public static LocaleManager localeManager;
	/**
	 * Static, so it survives a new controller instance; onCreate creates it only while it is null,
	 * and the first main-menu visit in showLayout always rebuilds it.
	 */
	public static ProfilesManager profileModel;

	/**
	 * Read from string resources in onCreate and used to build the ComponentName for both demo and
	 * full-game launches.
	 */
	public static String gamePackageName;
	public static String gameActivityName;

	/**
	 * Only onDestroy touches this here: it cancels the task and clears both fields when it is set.
	 */
	public static SmsDemoTimerTask countdownTimer;
	public static Timer timer;

	public static String packageName;

	/**
	 * Resource ids that getIdentifier looked up in onCreate; a nonzero value means the logo exists
	 * and has not been shown yet, and the show methods reset it to 0 so each logo is shown once.
	 */
	private static int operatorLogoId;
	private static int companyLogoId;
	/**
	 * Demo length in milliseconds from config_demo_time; divided by 1000 for the seconds shown in
	 * the demo texts.
	 */
	public static long demoDurationMs;
	/**
	 * Fallback for PREFERENCES_DEMO_ATTEMPTS when that preference is not stored yet.
	 */
	private static int demoAttempts;

	/**
	 * Profiles of the chosen or detected country, rebuilt by onCountrySelected and getAction;
	 * onBackPressed reads its size to decide where back goes from the buy menu.
	 */
	private static ArrayList carrierList;
	/**
	 * Distinct countries from the profile list, built on demand by collectCountries and reset to
	 * null when profiles are reloaded.
	 */
	private static ArrayList countryList;

	public static final String ID_COLUMN = "_id";
	public static final String NAME_COLUMN = "GAME_NAME";
	public static final String STATUS_COLUMN = "GAME_STATUS";
	/**
	 * Chooses the back target from the GL club terms screen: the legal screen while false, the
	 * join screen once true.
	 */
	static boolean glclubAccepted = false;

	/**
	 * Layout resource ids; -1 means none yet. previousLayout records the layout being left only
	 * when a selection layout is entered.
	 */
	public static int currentLayout = -1;
	public static int previousLayout = -1;

	/**
	 * While false, getDefaultLayout picks between main menu and demo-ended from
	 * PREFERENCES_DEMO_APPLICATION_END.
	 */
	public static boolean fullGameEnabled = false;
	public static boolean recentlyBought = false;

	/**
	 * Delay before a shown logo gives way to the next screen.
	 */
	private static long transitionDelayMs = 3000;
	private static long lastLaunchTime = 0;

	/**
	 * Set when a demo launches; resumeDemo subtracts it from the current time to find how much
	 * demo time remains.
	 */
	public static long demoStartTime = 0;


	/**
	 * When true, the country menu lists every country except the auto-detected one instead of only
	 * the detected one plus an Others button.
	 */
	static boolean otherCountriesPending = false;

	/**
	 * Memoized result of getAction; -1 means not computed. Cleared when profiles are reloaded, so
	 * a new profile set gets a new decision.
	 */
	private static int cachedAction = -1;
	/**
	 * Compared with R.id.button_support in setupHelpText to swap in the support text.
	 */
	static int lastClickedId = -1;

	/**
	 * updateFullGameFlags turns carrier selection off when this equals the number of loaded
	 * profiles.
	 */
	public static int matchedCarrierCount = 0;
	/**
	 * Chooses between the first and second get-the-game and buy buttons and between dialogs 2 and
	 * 3; this code only ever sets it to true.
	 */
	public static boolean skipCarrierSelection = false;

	/**
	 * A value above 0 forces carrier selection even when the country has a single named carrier;
	 * reset to 0 on profile reload.
	 */
	public static int operatorFlag = 0;

	/**
	 * -2 means no failed attempt to report; -1 marks empty or overlong input; any other value is
	 * the last number typed.
	 */
	public static int lastCodeInput = -2;
	/**
	 * Text kept from the code field across pause and resume so the input code screen can put it
	 * back.
	 */
	public static String pendingCode = "";

	/**
	 * Content provider queried by queryGamesTable with the three column constants above.
	 */
	public static final Uri GAME_URI = Uri.parse("content://com.solsatra.android.magicbox");

	/**
	 * Consumed by the exit dialog code in the activity; here it is only set on screens whose back
	 * key opens that dialog.
	 */
	public static boolean legalShown = false;
	public static boolean backPressedFlag = false;

	/**
	 * SIM country ISO code, or SmsConfig.DEFAULT_LANGUAGE when that is set; matched
	 * case-insensitively against country codes.
	 */
	public static String simCountryIso = "";

	/**
	 * Guards the one-time profile and locale reload done on the first main-menu visit.
	 */
	public static boolean mainMenuInitialized = false;

	/**
	 * Holds the task from the latest scheduleLayout call.
	 */
	SmsScreenTimerTask layoutTask;

	/**
	 * Posts demoTask, the end-of-demo callback, after the demo time.
	 */
	public static Handler uiHandler = new Handler();

	/**
	 * Shared static runnable; removeCallbacks before each post keeps at most one end-of-demo
	 * callback pending.
	 */
	public static ScreenRunnable demoTask = new ScreenRunnable();

	/**
	 * Buttons collected by the current layout's setup; showLayout replaces it with a new list for
	 * each layout and then gives each entry the click listener.
	 */
	private ArrayList buttonList;

	public View.OnTouchListener touchListener;
	public View.OnClickListener clickListener;

	/**
	 * Created in onCreate from the device info and passed to loadProfiles when profiles are
	 * downloaded.
	 */
	private CarrierInfo xplayerClient;
	private DeviceInfo device;

	/**
	 * The listeners get this controller so button events can call back into it; nothing else is
	 * set up until onCreate.
	 */
	public SmsMenuController()
	{
		touchListener = new ButtonTouchListener(this);
		clickListener = new ButtonClickListener(this);
	}
	
	// Step 2 - Select carrier Selection layout
	void onCountrySelected( CountryInfo country )
	{
		// A country with no code has no SMS route, so the user goes to the WAP site.
		if(country.getCode() == null)
		{
			// Launch wap
			openWapSite();
		}
		else {
			// Keeps only the profiles whose country equals the chosen one, in profile-list order.
			ArrayList profiles = profileModel.getProfileList();

			// A new list each time, so carriers from an earlier country choice never carry over.
			carrierList = new ArrayList();
			carrierList.clear();
			
			Iterator it = profiles.iterator();

			// For every profile
			while(it.hasNext())
			{
				SmsProfile p = (SmsProfile) it.next();

				//Add profiles of this country into carrierList (i.e. these carriers belong to the user's country 'country')
				if(p.getCurrentCountry().equals(country))
					carrierList.add(p);
			}

			// showLayout already populates the carrier menu; the second populateCarrierMenu call
			// clears the menu first, so buttons are not doubled.
			if(carrierList.size() > 1)
			{
				// if more than one carrier for the selected country, let user choose the carrier
				showLayout(R.layout.layout_carrier_selection);
				populateCarrierMenu();
			}
			else {
				// Property 3 holds the carrier name; an empty name means an unnamed carrier, which
				// never forces the choice screen.
				String carrierName = ((SmsProfile) carrierList.get(0)).getProperty(3);

				// With one named carrier, a positive operatorFlag still asks the user to confirm
				// the carrier, e.g. flag 1 and name "Movil" goes to carrier selection.
				if(SmsMenuController.operatorFlag > 0 &&  !carrierName.equals("")) 
				{
					//User choice will be needed so go to carrier selection
					showLayout(R.layout.layout_carrier_selection);
					populateCarrierMenu();
				}
				else
				{
					// There is a single carrier for this user's country so get that carrier, and check what to do directly with it
					// if the unlock method of that profile is WAP, launch WAP
					profileModel.setCurrentProfile((SmsProfile) carrierList.get(0));

					// Property 6 equal to "WAP" marks a profile billed through the web page rather
					// than by SMS.
					if(((SmsProfile) carrierList.get(0)).getProperty(6).equals("WAP"))
						openWapSite();
					else {
						// Repeats the setCurrentProfile call above, so the buy menu reads the same
						// profile.
						profileModel.setCurrentProfile((SmsProfile) carrierList.get(0));
						showLayout(R.layout.layout_sms_buy_menu);
					}
				}
			}
		}
	}

	/**
	 * Replaces every occurrence of find inside sb in place, working from left to right.
	 */
	private void replaceAllIn( StringBuffer sb, String find, String find_replace )
	{
		int find_idx, find_size;
		// Each match is deleted and the replacement is inserted at the same index.
		find_idx = sb.indexOf(find);
		find_size = find.length();
		while( find_idx != -1 )
		{
			sb.delete(find_idx, find_idx + find_size);
			sb.insert(find_idx, find_replace);
			// The next search starts one character after the start of the inserted text; for
			// "a^b^" with "^" to "<BR>", matches at 1 and then 6 give "a<BR>b<BR>".
			find_idx = sb.indexOf(find, (++find_idx));
		}
	}

	/**
	 * Reads the system airplane-mode setting, counting it as off when the setting is missing.
	 */
	private boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(), 
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;

	}

	// Step 1 - Show Country Selection Layout
	private void populateCountryMenu() {

		// Stays null unless the resource flag asks to put the SIM's country first.
		CountryInfo autoDetectedCountry = null;

		LinearLayout menu = (LinearLayout) Start.instance.findViewById(R.id.menu_country_selection);

		// Resource flag that turns on the short list of the detected country plus an Others
		// button.
		boolean showMoreCountriesWhenAutoDetected = Start.instance.getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected);

		// if option set, show the country of the carrier with auto detection at the beginning
		// otherwise show all countries.
		if (showMoreCountriesWhenAutoDetected)
			autoDetectedCountry = findAutoDetectedCountry();

		// collect the list of countries (if not already done)
		if (countryList == null)
			countryList = collectCountries();
				
		// Sort countries (alphabetically)
		int max = countryList.size();
		int i=0;
		int j=0;

		// Exchange sort by country name, in place in countryList, so later calls see the sorted
		// order. String.compareTo is case-sensitive, so "Zambia" sorts before "austria".
		for(i=0; i < max-1; i++)
		{
			for(j=i+1; j < max; j++)
			{
				String str1,str2;
				str1 = ((CountryInfo) countryList.get(i)).getCountryName();
				str2 = ((CountryInfo) countryList.get(j)).getCountryName();
				int result = str1.compareTo(str2);

				if(result > 0)
				{
					CountryInfo ci;
					ci = (CountryInfo) countryList.get(i);
					countryList.set(i,countryList.get(j));
					countryList.set(j,ci);
				}	
			}
		}
		
		// Index of the next free slot in the menu; it is also used for button ids, so ids follow
		// the order of the buttons actually added.
		int boton_index = 0;
		boolean international = false;
		// for each detected profile create a button with the country name
		for (Iterator iterator = countryList.iterator(); iterator.hasNext(); ) {
			CountryInfo currentCountry = (CountryInfo) iterator.next();
			
			// skip "International", but remember it to show the "More countries" button
			if (currentCountry.getCountryName().equalsIgnoreCase("International")) {
				international = true;
				continue;
			}

			StyledButton countryButton = new StyledButton(Start.instance.getApplicationContext());
			countryButton.setText(currentCountry.getCountryName());
			countryButton.setId(COUNTRY_ID_BASE + boton_index);
			countryButton.setTag(currentCountry);
			countryButton.setOnClickListener(clickListener);

			// if a carrier has been auto detected
			if( autoDetectedCountry != null)
			{
				// Second pass after Others was pressed: every country except the detected one,
				// which the first pass already showed.
				if(otherCountriesPending)
				{
					if(currentCountry != autoDetectedCountry)
					{
						menu.addView(countryButton,boton_index);
						boton_index++;
					}
				}
				else {
					// First pass: only the detected country, followed by the Others button with id
					// OTHERS_ID.
					if(currentCountry == autoDetectedCountry)
					{
						//once found, add it at the first button and create the "Others" button
						menu.addView(countryButton, boton_index);
						boton_index++;

						// Add the others button
						StyledButton otherButton = new StyledButton(Start.instance.getApplicationContext());
						otherButton.setText(Start.instance.getString(R.string.MENUITEM_OTHERS));
						otherButton.setId(OTHERS_ID);
						otherButton.setOnClickListener(clickListener);

						menu.addView(otherButton, boton_index);
						boton_index = boton_index + 1;
					}
				}
			}
			else {
				// No detection: every country gets a button, e.g. three countries give ids 5445,
				// 5446 and 5447.
				menu.addView(countryButton, boton_index);
				boton_index++;
			}
		}

		// only enable [More countries >>] button if the WAP option is set or "International" was found
		if(((autoDetectedCountry != null && otherCountriesPending) || 
				(autoDetectedCountry == null)) &&
				(Start.instance.getResources().getBoolean(R.integer.useWAPOptionInCountrySelection) || international))
		{
			(getButtonList()).add(((Button) Start.instance.findViewById(R.id.button_other_countries)));
		}
		else {
			((Button) Start.instance.findViewById(R.id.button_other_countries)).setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the typed code with the stored unique number after an XOR with 53412, the same
	 * value as HASH_SEED_VALUE.
	 */
	final void onConfirmCode()
	{
		EditText input_code = (EditText) Start.instance.findViewById(R.id.editText_input_code);
		String input_code_str = input_code.getText().toString(); 

		// Empty input, or input over 6 characters, becomes -1.
		if( (input_code_str.length() == 0) || (input_code_str.length() > 6) )
			input_code_str = "-1";

		// Kept in a static field so setupInputCodeButtons can show the failure again after the
		// layout is rebuilt.
		lastCodeInput = Integer.valueOf(input_code_str).intValue();
		int iPrefUniqueNumber = SmsUtils.getUniqueNumberPref("PREFERENCES_UNIQUE_NUMBER");
		// Only the XORed value is compared; the stored preference itself is never compared with
		// the input.
		iPrefUniqueNumber = iPrefUniqueNumber ^ 53412;

		// On a mismatch the screen stays where it is, with the failure text shown and the button
		// renamed to try again.
		if(iPrefUniqueNumber != lastCodeInput) {
			TextView failMessage = (TextView) Start.instance.findViewById(R.id.textView_wrong_code);
			failMessage.setText(R.string.MAINTEXT_UNLOCK_FAILED);
			failMessage.setVisibility(View.VISIBLE);
			Button b = (Button) Start.instance.findViewById(R.id.button_confirm_code);
			b.setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
		}
		else {
			// disable edit box so no longer the keyboard is shown
			input_code.setEnabled(false);
			// Resets the sentinels so a later visit to the input screen starts clean, then
			// persists the unlock before moving on.
			lastCodeInput = -2;
			pendingCode = "";
			SmsUtils.putPref("PREFERENCES_GAME_UNLOCKED", Boolean.valueOf(true));
			showLayout(R.layout.layout_unlocked);
		}
	}

	/**
	 * Always reports the D-pad key as not handled.
	 */
	private boolean handleDpadKey()
	{
		return false;
	}

	/**
	 * Maps the current layout to the screen that back leads to; it returns false for every layout,
	 * so onKeyDown reports the back key as not consumed.
	 */
	final boolean onBackPressed () {
		// Layouts missing from this switch, such as the sending or waiting screens, ignore back.
		switch(currentLayout) {
		case R.layout.layout_legal:
			// While an external purchase is pending in the legal state, back returns to the main
			// menu, which showLayout turns into returnToGame.
			if(SMS.awaitingResult && SMS.purchaseMode == SMS.STATE_LEGAL)
				showLayout(R.layout.layout_main_menu);
			else
				showLayout(R.layout.layout_sms_buy_menu);
			break;
		case R.layout.layout_demo_ended:
		// These screens, and the finished-purchase and sent screens below, only offer to exit.
		case R.layout.layout_main_menu:
			backPressedFlag = true;
			showExitDialog();
			break;
		case R.layout.layout_glclub_tyc:
			if(!glclubAccepted)
				showLayout(R.layout.layout_legal_glclub);
			else 
				showLayout(R.layout.layout_join_glclub);
			break;
		case R.layout.layout_glclub_more_tyc:
			showLayout(R.layout.layout_glclub_tyc);
			break;

		case R.layout.layout_legal_glclub:
			showLayout(R.layout.layout_sms_buy_menu);
			break;

		case R.layout.layout_join_glclub:
			showLayout(R.layout.layout_sms_buy_menu);
			break;

		case R.layout.layout_sms_wait_unlock:
		case R.layout.layout_unlocked:
		case R.layout.layout_unlocked_silent:
		case R.layout.layout_install:
			backPressedFlag = true;
			showExitDialog();
			break;
		case R.layout.layout_help:
		case R.layout.layout_language_selection:
		case R.layout.layout_will_play_demo:
			showLayout(getDefaultLayout());
			break;
		case R.layout.layout_sms_sent_sucess:
		case R.layout.layout_sms_sent_sucess_igp:
		case R.layout.layout_sms_sent_failed:
			backPressedFlag = true;
			showExitDialog();
			break;
		case R.layout.layout_input_code:
			lastCodeInput = -2;
			pendingCode = "";	
			showLayout(getDefaultLayout());
			break;

		case R.layout.layout_country_selection:
			// Back from the expanded country list returns to the short list instead of leaving the
			// screen.
			if(otherCountriesPending) {
				otherCountriesPending = false;
				showLayout(R.layout.layout_country_selection);
			}
			else
				showLayout(getDefaultLayout());
			break;
		case R.layout.layout_carrier_selection:
			// In operator setup the carrier screen was the first selection step, so back goes to
			// the default screen.
			if(getAction() == ACTION_OPERATOR_SETUP)
				showLayout(getDefaultLayout());
			else 
				showLayout(R.layout.layout_country_selection);
			break;
		case R.layout.layout_sms_buy_menu:
			switch(getAction())
			{
			case ACTION_OPERATOR_SETUP:	// If there's more than one carrier go to carrier selection
				showLayout(R.layout.layout_carrier_selection);
				break;
			case ACTION_COUNTRY_SELECT:
			case ACTION_CARRIER_SELECT:	// If there's more than one carrier go to carrier selection
				// With one carrier, the carrier screen was skipped on the way in, so back goes to
				// country selection.
				if(carrierList.size() > 1)
					showLayout(R.layout.layout_carrier_selection);
				else 
					showLayout(R.layout.layout_country_selection);
				break;
			case ACTION_FULL_SMS:
				showLayout(getDefaultLayout());
				break;
			default:
				showLayout(getDefaultLayout());
				break;
			}
			break;
		case R.layout.layout_operator:
		case R.layout.layout_gameloftlogo:
			// The logo screens send the whole task to the background.
			Start.instance.moveTaskToBack(true);
			break;
		case R.layout.layout_recover_igp:
		case R.layout.layout_recover_igp_mo:
			showLayout(R.layout.layout_main_menu);
			break;
		default:
			break;
		}

		// The result is passed through onKeyDown.
		return false;
	}

	/**
	 * Opens dialog 2 or dialog 3, depending on whether carrier selection is skipped.
	 */
	final void showPurchaseDialog() {
		if (!skipCarrierSelection) {
			(Start.instance).showDialog(2);
		} else {
			(Start.instance).showDialog(3);
		}
	}

	/**
	 * An empty SIM country ISO is taken as no SIM, and the SMS-failed screen is shown; otherwise
	 * dialog 4 opens.
	 */
	final void showSimErrorDialog(){
		TelephonyManager tm = (TelephonyManager) Start.instance.getSystemService(Context.TELEPHONY_SERVICE);
		String simIso = tm.getSimCountryIso();

		if (simIso.equals("")) {
			//there is no sim in the device
			showLayout(R.layout.layout_sms_sent_failed);
		}
		else {
			(Start.instance).showDialog(4);
		}
	}

	/**
	 * Dialog 0 is the exit dialog used by the back-key paths above.
	 */
	final void showExitDialog() {
		(Start.instance).showDialog(0);
	}
	

	/**
	 * Clears the pending-purchase state and finishes the activity started with SMS.REQUEST_CODE;
	 * main-menu requests and WAP launches both go through here while a purchase is pending.
	 */
	public static void returnToGame()
	{
		SmsUtils.logDebug("SMSModel: ***** comeBackFullGame() ***** ");
		SMS.awaitingResult = false;
		SMS.purchaseMode = SMS.STATE_IDLE;

		// Called on AppHost.activity, not on Start.instance.
		AppHost.activity.finishActivity(SMS.REQUEST_CODE);

		// The short sleep gives the finish call a moment; an interruption is ignored.
		try {
			Thread.sleep(10);
		} catch(Exception e) {}
	}

	/**
	 * Guarded by PREFERENCES_DEMO_STARTED, so a second call while a demo runs does nothing;
	 * onCreate and onDestroy clear that flag.
	 */
	final void startDemo() {

		// Play the demo only if it was not already started
		if (!SmsUtils.getBooleanPref("PREFERENCES_DEMO_STARTED", false)) {
			SmsUtils.logDebug("SMSModel: ***** startDemo() ***** ");

			LocaleManager.getInstance(Start.instance).applyDefaultLocale();
			// Decrement the number of attempts
			int attempts = SmsUtils.getIntPref("PREFERENCES_DEMO_ATTEMPTS", demoAttempts);

			// A negative count is never decremented, so it never reaches 0 and launchGame keeps
			// allowing demos; a positive one goes down by one, e.g. 3 to 2.
			if(attempts > 0) {
				--attempts;
				SmsUtils.putPref("PREFERENCES_DEMO_ATTEMPTS", attempts);
			}

			// Lauch the game in demo mode
			demoTask.setScreen(this);
			// Removing first keeps a single end-of-demo callback, which fires demoDurationMs after
			// launch.
			uiHandler.removeCallbacks(demoTask);
			uiHandler.postDelayed(demoTask, demoDurationMs);

			// Recorded before the launch so resumeDemo can compute the time left.
			demoStartTime =  System.currentTimeMillis();
			ComponentName cn = new ComponentName(gamePackageName, gameActivityName);
			Intent in = new Intent();
			in.setComponent(cn);
			in.putExtra("IS_DEMO", "demo");
			Start.instance.startActivityForResult(in, Start.DEMO_END_REQUEST_CODE);
			// Set only after the launch, so a failed start throws before the flag is set.
			SmsUtils.putPref("PREFERENCES_DEMO_STARTED", true);
		}
	}

	/**
	 * Moves on from a missing current profile: country selection when there is more than one
	 * country, otherwise straight on with the only one.
	 */
	private void resolveCountryStep()
	{
		if (countryList == null)
		countryList = collectCountries();

		// check if there are profiles detected
		if(countryList == null)
		{
			// there is no profile for the country. Launch WAP
			openWapSite();

		}
		else 
			if(countryList.size() > 1)
			{
				// more than one country profile detected
				showLayout(R.layout.layout_country_selection);

			} else {
				// With exactly one country, the country screen is skipped.
				onCountrySelected((CountryInfo) countryList.get(0));
			}
	}

	/**
	 * Returns the country of the first profile whose code matches simCountryIso ignoring case, or
	 * null when none match.
	 */
	private CountryInfo findAutoDetectedCountry() {

		// get detected profiles
		ArrayList profiles = profileModel.getProfileList();
		CountryInfo detectedCountry = null;

		// simCountryIso starts as "" and is set in onCreate; an empty value matches no country.
		if (simCountryIso != null) {
			// search for the country related to the carrier detected with auto detection based in the sim 
			for (Iterator iterator = profiles.iterator(); iterator.hasNext(); ) {
				SmsProfile currentProfile = (SmsProfile) iterator.next();
				CountryInfo currentCountry = currentProfile.getCurrentCountry();

				// Countries without a code cannot be auto-detected.
				if (currentCountry.getCode() != null && currentCountry.getCode().equalsIgnoreCase(simCountryIso)) {
					detectedCountry = currentCountry;
					break;
				}
			}
		}

		return detectedCountry;
	}

	/**
	 * Shows the operator logo once, then after transitionDelayMs switches to the company logo; on
	 * later calls, such as a resume, it goes straight on.
	 */
	private void showOperatorLogo() {
		if(operatorLogoId != 0)	{ // Show Operator logo image
			// Cleared before display, so a showLayout from onResume during the delay skips the
			// image.
			operatorLogoId = 0;
			ImageView image = (ImageView) Start.instance.findViewById(R.id.operator_logo);
			Resources res = Start.instance.getResources();
			int imageId = res.getIdentifier("operator_logo", "drawable", packageName );
			image.setImageResource(imageId);
			// scheduleLayout runs a Timer task, so the switch happens off the UI thread unless
			// that task hands it back.
			scheduleLayout(R.layout.layout_gameloftlogo, transitionDelayMs); 
		}
		else				// or Skip to the company logo layout
			showLayout(R.layout.layout_gameloftlogo);
	}
	
	/**
	 * Same one-shot pattern as the operator logo, but it moves on to the default layout.
	 */
	private void showCompanyLogo(){
		if( companyLogoId != 0 ) { // Show company logo image
			companyLogoId = 0;	

			// The company logo comes from the layout itself; only the delay is set up here.
			scheduleLayout(getDefaultLayout(), transitionDelayMs);
		} else	// or Skip to the Default Layout
			showLayout(getDefaultLayout());
	}

	private void setLegalText() {
		// With no current profile the user is routed to country or carrier selection instead of
		// seeing legal text.
		if(profileModel.getCurrentProfile() == null)
			resolveCountryStep();
		else {	
			final int LEGAL_TYPE = 1;
			// Property 14 holds the texts by type; type 1 is the one this screen shows.
			String legal = getLegalField(14,LEGAL_TYPE);
			legal = formatHtmlText(legal);
			TextView t = (TextView) Start.instance.findViewById(R.id.textView_legal_text);
			t.setText(Html.fromHtml(legal));
		}
	}

	private void setMoreTycText() {
		if(profileModel.getCurrentProfile() == null) {
			resolveCountryStep();
		}
		else {
			SmsProfile currentProfile = profileModel.getCurrentProfile();
			// Property 0 is the profile code that names the GL club text asset.
			String profileCode = currentProfile.getProperty(0);
			final String legalField = profileCode + "_GLClubText";
			final String sep = "<glclub_more_legal>";
			final String enc = "iso-8859-1";
			// Takes the second element of the array readAssetSplit returns for this separator.
			String glclub_legal = SmsUtils.readAssetSplit(legalField,enc,sep)[1];
			glclub_legal = formatHtmlText(glclub_legal);
			TextView t = (TextView) Start.instance.findViewById(R.id.textView_more_tyc_glclub_text);
			t.setText(Html.fromHtml(glclub_legal));
		}
	}

	/**
	 * Fills the cost warning on the buy menu, choosing the first non-empty text in a fixed order.
	 */
	private void setCostWarning() {			

		if (profileModel.getCurrentProfile() == null)
			resolveCountryStep();
		else { 
			TextView t = (TextView) Start.instance.findViewById(R.id.textView_cost_warning);
			String legal = null;

			// After an SMS was sent, legal type 3 is tried first; type 2 is the fallback.
			if (SmsUtils.getBooleanPref("PREFERENCES_SMS_WAS_SENT", false))
				legal = getLegalField(14, 3);

			// isNullOrEmpty decides the fallbacks, so both null and empty values skip ahead.
			if (ProfilesManager.isNullOrEmpty(legal))
				legal = getLegalField(14, 2);

			legal = formatHtmlText(legal);

			// With no legal text at all, the warning is built from a string resource plus the
			// operator's price and currency.
			if (ProfilesManager.isNullOrEmpty(legal)) {
				String price_text = Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
				// Operator field 5 equal to "1", in any case, appends the taxes sentence.
				if(getOperatorField(5).equalsIgnoreCase("1")) // If the price includes taxes
					price_text = price_text + " " + Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);

				legal = (String) formatPrice(price_text, getOperatorField(10), getOperatorField(4));

				t.setText(Html.fromHtml(legal));		
			}
			t.setText(Html.fromHtml(legal));
		}
	}
	
	/**
	 * Builds the same cost text as setCostWarning, without HTML parsing, and appends the
	 * go-to-legal hint; returns "" when no profile is selected.
	 */
	private String buildLegalTouchText(){
		String touchTxt = "";
		
		// Unlike setCostWarning, a missing profile does not change the screen; the text is just
		// empty.
		if (profileModel.getCurrentProfile() == null) {
			touchTxt = "";
		} else { 
			String legal = null;

			if (SmsUtils.getBooleanPref("PREFERENCES_SMS_WAS_SENT", false))
				legal = getLegalField(14, 3);

			if (ProfilesManager.isNullOrEmpty(legal))
				legal = getLegalField(14, 2);

			touchTxt = formatHtmlText(legal);

			if (ProfilesManager.isNullOrEmpty(touchTxt)) {
				String price_text = Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
				if(getOperatorField(5).equalsIgnoreCase("1")) // If the price includes taxes
					price_text = price_text + " " + Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);

				touchTxt = (String) formatPrice(price_text, getOperatorField(10), getOperatorField(4));
			}
						
			// The separator is a literal " | ", e.g. "Price text | See legal".
			touchTxt = touchTxt + " | " + Start.instance.getString(R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
		}
		
		
		return touchTxt;
	}
	

	/**
	 * Replaces every "$" in the play-game text with the demo length in seconds, e.g. 300000 ms
	 * gives "300".
	 */
	private void setupPlayDemo() {
		TextView t = (TextView) Start.instance.findViewById(R.id.textView_play_demo);
		// replaceDollarSign uses String.replace, so all "$" characters are replaced, not only the
		// first.
		t.setText(replaceDollarSign(Start.instance.getString(R.string.MAINTEXT_PLAY_GAME),
		String.valueOf(demoDurationMs / 1000)));
		getButtonList().add((Button) Start.instance.findViewById(R.id.button_play_demo_now));
	}

	/**
	 * Builds one button per carrier in carrierList and keeps the other-operators entry at the end
	 * of the list.
	 */
	private void populateCarrierMenu() {
		// A null list means no country was chosen yet, so the user goes to country selection
		// instead.
		if (carrierList == null) {
			showLayout(R.layout.layout_country_selection);
			return;
		} //layout is suppose to be already loaded

		LinearLayout menu = (LinearLayout) Start.instance.findViewById(R.id.menu_carrier_selection);
		// Clearing first lets this run more than once on the same layout without doubling buttons.
		menu.removeAllViews();
		ArrayList tmpButtonList = new ArrayList();

		int boton_index = 0;
		boolean showOthersFlag = true;

		// for each detected profile create a button with the carrier name
		for (Iterator iterator = carrierList.iterator(); iterator.hasNext(); ) {
			SmsProfile currentProfile = (SmsProfile) iterator.next();

			StyledButton carrierButton = new StyledButton(Start.instance.getApplicationContext());
			// Property 3 is the carrier name.
			String op = currentProfile.getProperty(3);

			// cut the carrier name at the first "("
			int idx = op.indexOf('(');
			// Everything from the first "(" is dropped, e.g. "Movil (Prepaid)" becomes "Movil "
			// with its trailing space kept.
			if(idx != -1)
				op = op.substring(0,idx);

			// An unnamed carrier is shown as other operators, and the extra other-operators button
			// is then left out.
			if(op.equals("")) {
				carrierButton.setText(R.string.MENUITEM_OTHER_OPERATORS);
				showOthersFlag = false;
			}
			else
				carrierButton.setText(op);

			// Ids follow carrierList order from CARRIER_ID_BASE, e.g. 2245 and 2246, and the
			// profile rides along in the tag.
			carrierButton.setId(boton_index + CARRIER_ID_BASE);
			carrierButton.setTag(currentProfile);
			carrierButton.setOnClickListener(clickListener);
			tmpButtonList.add(carrierButton);

			boton_index++;
		}

		// Add (conditionally) a button for "other operators"
		if(showOthersFlag)
		{
			StyledButton button = new StyledButton(Start.instance.getApplicationContext());
			button.setText(Start.instance.getString(R.string.MENUITEM_OTHER_OPERATORS));
			button.setId(OTHER_OPERATORS_ID);
			button.setOnClickListener(clickListener);
			tmpButtonList.add(button);
		}

		// Put OTHER_OPERATORS at the bottom of the list
		int c = tmpButtonList.size();
		// The first button whose text equals the other-operators string swaps places with the last
		// one; with none present nothing moves.
		for(int i=0 ;i < c; i++) {
			// The match uses the text of the current locale, so it relies on both labels coming
			// from the same resource.
			if( ((String) ((StyledButton) tmpButtonList.get(i)).getText() ).equals(Start.instance.getResources().getString(R.string.MENUITEM_OTHER_OPERATORS))) {
				StyledButton button = (StyledButton) tmpButtonList.get(i);
				tmpButtonList.set(i, tmpButtonList.get(c-1));
				tmpButtonList.set(c-1,button);
				break;
			}
		}

		// Reset so the buttons are inserted at positions 0, 1, 2 and on, in the order of the list.
		boton_index = 0;
		// add all carrier buttons to the current layout
		for (Iterator iterator = tmpButtonList.iterator(); iterator.hasNext(); ) {
			Button aButton = (StyledButton) iterator.next();
			aButton.setOnClickListener(clickListener);
			menu.addView(aButton, boton_index);
			boton_index++;
		}
	}

	/**
	 * Replaces every "$" in matching.
	 */
	private CharSequence replaceDollarSign(String matching, String toReplace) {
		return matching.replace("$", toReplace);
	}

	/**
	 * Inserts a price into base_text at the first "(PRICE)"; price strings over 3 characters
	 * always lose their last 3 characters.
	 */
	private CharSequence formatPrice(String base_text, String msg_currency, String price_string) {
		String currency = "";
		boolean showCurrencyFlag = false;
		String price = price_string;

		// Strings of 3 characters or fewer are used as they are, and their currency goes after
		// them.
		if(price_string.length() > 3){
			int idx = -1;
			String c = "(R)";
			idx = price_string.indexOf(c);
			if( idx != -1)
				showCurrencyFlag = true;

			// drop the last 3 characters
			price = price.substring(0,price.length() -3);
		}

		// A "(R)" anywhere in the price puts the currency before it with a space; otherwise it is
		// appended with no space, e.g. "1.99(R)" and "EUR" give "EUR 1.99", while "1.99(X)" gives
		// "1.99EUR".
		currency = msg_currency;

		if( showCurrencyFlag )
			price = currency + " " + price;
		else
			price = price+currency;

		// Only the first "(PRICE)" is replaced.
		return replaceSubstring(base_text, "(PRICE)", price);
	}
	
	/**
	 * Puts profile text type region_index into the given TextView, with the server number and the
	 * formatting tags filled in.
	 */
	private void setServerNumberText(int layout_id, int region_index){
		if (profileModel.getCurrentProfile() == null)
			resolveCountryStep();
		else {	
			//get the GLClub's legal text
			int idTag = region_index;
			// Property 14 again, selected by the type number the caller passes: 5 for the terms
			// screen and 4 for the join screen.
			String aMessage = profileModel.getCurrentProfile().getPropertyValue(14,idTag);
			final String sep = "(SERVER_NUMBER)";
			//get the sms#
			String aSMSNumber = profileModel.getCurrentProfile().getProperty(12);
			// Only the first "(SERVER_NUMBER)" is filled.
			aMessage = replaceSubstring(aMessage,sep,aSMSNumber);

			aMessage = formatHtmlText(aMessage);

			TextView t = (TextView) Start.instance.findViewById(layout_id);
			t.setText(Html.fromHtml(aMessage));				
		}				
	}

	/**
	 * Replaces only the first occurrence of replace_after with replace_before, e.g.
	 * "a(TIME)b(TIME)" with "30" gives "a30b(TIME)"; returns base_text unchanged when there is no
	 * match.
	 */
	private String replaceSubstring(String base_text, String replace_after, String replace_before) {

		// An empty replace_after matches at 0, so replace_before is put in front.
		int offset = base_text.indexOf(replace_after);

		if (offset != -1)
			return base_text.substring(0, offset) + replace_before + base_text.substring(offset + replace_after.length(), base_text.length());

		return base_text;
	}

	/**
	 * Goes to the first step for an action code from getAction; codes outside the cases do
	 * nothing.
	 */
	final void getTheGame( int action ) {
		SmsUtils.logDebug("********* SMSModel: getTheGame: action: " + action);

		// ACTION_WAP opens dialog 5 rather than the WAP site itself.
		switch( action )
		{
		case ACTION_WAP :
			(Start.instance).showDialog(5);
			break;
		case ACTION_CARRIER_SELECT:
		case ACTION_COUNTRY_SELECT: 
			showLayout(R.layout.layout_country_selection);
			break;
		case ACTION_OPERATOR_SETUP: 
			showLayout(R.layout.layout_carrier_selection);
			break;
		case ACTION_FULL_SMS:
			// A pending external purchase in the legal state shows the legal screen; in the buy
			// state it shows the sending screen and starts the SMS request.
			if(SMS.awaitingResult && SMS.purchaseMode == SMS.STATE_LEGAL) {
				showLayout(R.layout.layout_legal);
			} 
			else if (SMS.awaitingResult && SMS.purchaseMode == SMS.STATE_BUY) {
				showLayout(R.layout.layout_sms_sending);
				(Start.instance).sendSmsRequest();
			}
			else
				showLayout(R.layout.layout_sms_buy_menu);
		}
	}

	/**
	 * Decides once which purchase step comes first and caches the result until profiles are
	 * reloaded; it may also set the current profile as a side effect.
	 */
	final int getAction() {
		// A cached value is returned as is, even if the SIM or profiles changed after it was
		// computed.
		if(cachedAction != -1)
			return cachedAction;

		// collectCountries always returns a list, possibly empty.
		if (countryList == null)
		countryList = collectCountries();

		// With a SIM, the country is matched by ISO code; without one, only the single-profile
		// shortcut applies and everything else falls to carrier selection.
		if(!simCountryIso.equals("")) {	// There is a sim card
			CountryInfo country = null;
			boolean matchFound = false;

			// The first country whose code matches the SIM ISO ignoring case wins.
			for (Iterator iterator = countryList.iterator(); iterator.hasNext(); ) {
				CountryInfo currentCountry = (CountryInfo) iterator.next();
				if ( currentCountry.getCode()!= null && currentCountry.getCode().equalsIgnoreCase(simCountryIso) ) {
					country = currentCountry;
					matchFound = true;
					break;
				}
			}

			// A SIM country with no profile sends the user to the WAP route.
			if(!matchFound)
			{
				cachedAction = ACTION_WAP;
				return cachedAction;
			}

			// A single profile decides on its own: WAP when property 6 is "WAP", otherwise the SMS
			// buy flow with that profile selected.
			if(profileModel.getProfileList().size() == 1)
			{
				SmsProfile theProfile = (SmsProfile) profileModel.getProfileList().get(0);

				if(theProfile.getProperty(6).equals("WAP")) {
					cachedAction = ACTION_WAP;
					return cachedAction;
				}
				else {
					profileModel.setCurrentProfile(theProfile);
					cachedAction = ACTION_FULL_SMS;
					return cachedAction;
				}
			}

			// Rebuilds carrierList for the SIM country, the same way onCountrySelected does.
			ArrayList profiles = profileModel.getProfileList();

			// Replaces the shared list that onBackPressed and populateCarrierMenu read.
			carrierList = new ArrayList();
			Iterator it = profiles.iterator();

			while(it.hasNext())
			{
				SmsProfile p = (SmsProfile) it.next();

				if(p.getCurrentCountry().equals(country))
					carrierList.add(p);
			}

			// With the short-list option on and other countries available, the user starts at
			// country selection, e.g. two countries and one carrier for the SIM country give
			// ACTION_COUNTRY_SELECT.
			boolean showMoreCountriesWhenAutoDetected = Start.instance.getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected);

			// The carrierList check is always true here, since the matched country came from a
			// profile.
			if (showMoreCountriesWhenAutoDetected && countryList.size() > 1  && carrierList.size() >= 1)		// Current country and other countries (i.e. more than current country)
			{
				cachedAction = ACTION_COUNTRY_SELECT;
				return cachedAction;
			}

			// Several carriers for the SIM country lead to carrier selection.
			if(carrierList.size() > 1)
			{
				cachedAction = ACTION_OPERATOR_SETUP;
				return cachedAction;
			}
			else if(carrierList.size() == 1) {
				// One named carrier with a positive operatorFlag also leads to carrier selection,
				// as in onCountrySelected.
				String carrierName = ((SmsProfile) carrierList.get(0)).getProperty(3);
				
				if(SmsMenuController.operatorFlag > 0 && !carrierName.equals("")) {
					cachedAction = ACTION_OPERATOR_SETUP;
					return cachedAction;
				}
			}
			
			// Any remaining case selects the first carrier and goes straight to the SMS buy flow.
			profileModel.setCurrentProfile((SmsProfile) carrierList.get(0));

			cachedAction = ACTION_FULL_SMS;
			return cachedAction;
		} else {
			// No SIM and one profile: the same WAP or SMS split as above.
			if(profileModel.getProfileList().size() == 1)
			{
				SmsProfile theProfile = (SmsProfile) profileModel.getProfileList().get(0);

				if(theProfile.getProperty(6).equals("WAP")) {
					cachedAction = ACTION_WAP;
					return cachedAction;
				} else {
					profileModel.setCurrentProfile(theProfile);
					cachedAction = ACTION_FULL_SMS;
					return cachedAction;
				}
			}
		}

		// Reached without a SIM and with zero or several profiles.
		cachedAction = ACTION_CARRIER_SELECT;
		return cachedAction;
	}

	/**
	 * Turns the profile markup into the HTML that Html.fromHtml reads; steps run in order and each
	 * one works on the result of the previous one.
	 */
	private String formatHtmlText(String text){

		// A null text makes this constructor throw, so callers pass non-null strings.
		StringBuffer sb = new StringBuffer(text);

		// Step 1: replace the tag for new line with html tag BR
		replaceAllIn(sb, LINE_BREAK_MARK, "<BR>");
		// Step 2: Replace the (BULLET) tag with a "*"
		replaceAllIn(sb, BULLET_MARKER_PREFIX, "*");

		// Check if we need to put some text in red
		replaceAllIn(sb, RED_FONT_BEGIN_TAG, "<font color='#ff0000'>");
		// Red text is the pair (FONT_RED_BEGIN) and (FONT_RED_END), which becomes a font tag with
		// color #ff0000.
		replaceAllIn(sb, RED_FONT_END_TAG, "</font>");

		// Because step 1 already turned each "^" into "<BR>", "^(BULLET)x" becomes "<BR>(BULLET)x"
		// and then, here, "<BR>*x".
		replaceAllIn(sb, BULLET_TAG, "*");		

		return sb.toString();
	}

	/**
	 * Opens any URL in whatever app handles ACTION_VIEW.
	 */
	final void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		Start.instance.startActivity(i);
	}

    /**
     * Reads property layout_index with type text_type from the current profile; the callers check
     * for a current profile first.
     */
    public String getLegalField(int layout_index, int text_type )
    {
        return profileModel.getCurrentProfile().getPropertyValue(layout_index, text_type);
    }
	
    /**
     * Each call starts a new Timer thread and stores the task in layoutTask, replacing the
     * previous reference without cancelling it.
     */
    public void scheduleLayout(int layout, long aDelay) {
        layoutTask = new SmsScreenTimerTask(this, layout);

        // Timer.schedule runs the task once after aDelay milliseconds.
        Timer t = new Timer();
        t.schedule(layoutTask, aDelay);
    }
	
	/**
	 * GONE also removes the button from the layout, so the other buttons close up.
	 */
	public void hideButton(Button button) {
		button.setVisibility(View.GONE);
	}
	
	/**
	 * Logs each row of the games provider and returns true once the query and iteration finish;
	 * any exception is logged and gives false.
	 */
	public boolean queryGamesTable()
	{
		Cursor cursor = null;
		boolean returnValue = false;
		
		try
		{
			String[] arrayOfString = { ID_COLUMN, NAME_COLUMN, STATUS_COLUMN };
			// A null cursor makes moveToFirst throw, which the catch turns into false.
			cursor = Start.instance.getContentResolver().query(GAME_URI, arrayOfString, null, null,null);

			// An empty result still returns true, since only exceptions make the result false.
			if ( cursor.moveToFirst())
			{
				do
				{
					String gameId = cursor.getString(cursor.getColumnIndex(ID_COLUMN));
					String gameName = cursor.getString(cursor.getColumnIndex(NAME_COLUMN));
					String gameStatus = cursor.getString(cursor.getColumnIndex(STATUS_COLUMN));

					SmsUtils.logDebug("gameId ============= " + gameId + " " + "gameName" + gameName  + " " + "gameStatus " + gameStatus);
				}

				while (cursor.moveToNext());
			}
			
			returnValue = true;
		}
		catch ( Exception e)
		{
			SmsUtils.logDebug(e);
		}

		return returnValue;
	}
	
	/**
	 * True when profile text type 4 has content; null, "" and the literal string "null" all count
	 * as missing.
	 */
	public boolean hasExtraLegalText()
	{
		String lText= profileModel.getCurrentProfile().getPropertyValue(14, 4);

		// The check for the string "null" covers values stored as text rather than as a real null.
		if (lText == null || lText.equals("") || lText.equals("null"))
			return false;

		return true;
	}
    
    /**
     * Shows the unlocked screen whenever the unlocked preference is set; the intent extra is read
     * but its value is not used.
     */
    public void checkUnlockExtra(){
    	
    	Start.instance.getIntent().getBooleanExtra(UNLOCK_GAME_EXTRA,false);

    	
    	if (SmsUtils.getBooleanPref("PREFERENCES_GAME_UNLOCKED",false))
    	{
    		showLayout(R.layout.layout_unlocked);
    	}     
    }
    
    /**
     * Reapplies the chosen locale, then shows the same layout again so its texts load in that
     * locale.
     */
    public void refreshCurrentLayout() {
    	
    	localeManager.reapplySelectedLocale();
    	
    	showLayout(currentLayout);
    }
    
    /**
     * Launches the game activity and finishes this one; the AppHost flags are cleared after the
     * finish call.
     */
    public void startFullGame() {
		SmsUtils.logDebug("SMSModel: ***** startFullGame() ***** ");
		LocaleManager.getInstance(Start.instance).applyDefaultLocale();
		ComponentName cn = new ComponentName(gamePackageName, gameActivityName);
		Intent in = new Intent();
		in.setComponent(cn);
		// A plain startActivity, with no request code, so no demo-end result comes back here.
		Start.instance.startActivity(in);
		Start.instance.finish();
		AppHost.launchOnCreate = false;
		AppHost.wasInterrupted = false;
	}

	/**
	 * Relaunches the demo for the time still left, without using up an attempt or checking the
	 * started flag.
	 */
	public void resumeDemo() {
		SmsUtils.logDebug("SMSModel: ***** resumeDemo() ***** ");
		// Lauch the game in demo mode, for the time the demo had left
		long timeLeftMs = demoDurationMs - (System.currentTimeMillis() - demoStartTime);
		// For 300000 ms of demo started 120000 ms ago, the end callback runs in 180000 ms; time
		// already used up gives 0, an immediate callback.
		demoTask.setScreen(this);
		uiHandler.removeCallbacks(demoTask);
		uiHandler.postDelayed(demoTask, timeLeftMs > 0 ? timeLeftMs : 0);

		ComponentName cn = new ComponentName(gamePackageName, gameActivityName);
		Intent in = new Intent();
		in.setComponent(cn);
		in.putExtra("IS_DEMO", "demo");
		Start.instance.startActivityForResult(in, Start.DEMO_END_REQUEST_CODE);
		SmsUtils.putPref("PREFERENCES_DEMO_STARTED", true);
	}

	/**
	 * Starts the full game when it is unlocked, or this is the full-game build; otherwise the demo,
	 * while demos are left.
	 */
	public void launchGame() {
		// A negative attempts value also passes the != 0 test, so it allows demos without limit;
		// at 0 nothing is launched.
		if (SmsUtils.getBooleanPref("PREFERENCES_GAME_UNLOCKED", false) || Start.instance.getResources().getBoolean(R.integer.isFullGame))
			startFullGame();
		else if (SmsUtils.getIntPref("PREFERENCES_DEMO_ATTEMPTS", demoAttempts) != 0)
			startDemo();
	}
	
	/**
	 * Called when the demo time ends; clearing PREFERENCES_DEMO_APPLICATION_END makes
	 * getDefaultLayout return the demo-ended screen.
	 */
	public void endDemo() {
		// Restores the menu locale that startDemo switched to the default before launching the
		// game.
		LocaleManager.getInstance(Start.instance).initLocale();
		SmsUtils.logDebug("SMSModel: ***** " + "setDemoEnded()" + " *****");				
		Start.instance.finishActivity(Start.DEMO_END_REQUEST_CODE);
		// onCreate sets this back to true, so a new start returns to the main menu.
		SmsUtils.putPref("PREFERENCES_DEMO_APPLICATION_END", false);
		showLayout(R.layout.layout_demo_ended);
	}
	
	/**
	 * The main menu for the full game; otherwise the main menu only while the demo end flag is
	 * true.
	 */
	public int getDefaultLayout() {
		if( !fullGameEnabled )
		{
			// Check if the demo has ended or is running in the background
			if(SmsUtils.getBooleanPref("PREFERENCES_DEMO_APPLICATION_END", false))
				return R.layout.layout_main_menu;
			else					// Demo playing
				return R.layout.layout_demo_ended;
		}
		else
			return R.layout.layout_main_menu;
	}
	
	/**
	 * The list that showLayout wires with the click listener after the setup step.
	 */
	public ArrayList getButtonList(){
		return buttonList;
	}
	
	/**
	 * Raw property i of the current profile; the caller must check that a profile exists.
	 */
	public String getOperatorField( int i ) {
		return profileModel.getCurrentProfile().getProperty(i);
	}

    /**
     * Replaced by showLayout before each setup step, so entries never carry over between layouts.
     */
    public void setButtonList(ArrayList buttonList2)
    {
        buttonList = buttonList2;        
    }
    
    // Main Layout Manager
    public void showLayout(int layout) {
    	// Runs only on the first main-menu visit: it rebuilds the profile model, loads profiles,
    	// and resets the state derived from them.
    	if(layout == R.layout.layout_main_menu && mainMenuInitialized==false) {
    		mainMenuInitialized = true;
    		profileModel = null;
    		// A new manager, so the static reference no longer points to the one made in onCreate.
    		profileModel = new ProfilesManager();

    		int NetworkAvailable = 0;

    		ConnectivityManager connManager = (ConnectivityManager) Start.instance.getSystemService(Start.CONNECTIVITY_SERVICE);
    		final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		final NetworkInfo mMob = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

    		// Online means Wi-Fi available, or mobile data both available and connected; either
    		// one suffices.
    		if (!(mWifi.isAvailable() || ( mMob.isAvailable() && mMob.isConnected()) ))
    			NetworkAvailable = 0;
    		else
    			NetworkAvailable = 1;

    		// Offline, in airplane mode, or with device offline mode 1, the bundled profiles are
    		// parsed; otherwise they are loaded through xplayerClient.
    		if(NetworkAvailable == 0 || isAirplaneModeOn(Start.instance.getApplicationContext()) || device.getOfflineMode() == 1)
    		{
    			profileModel.parseProfiles();
    			Log.info("LAYOUT_ID", "LOAD DEFAULT");
    		}
    		else 
    		{
    			profileModel.loadProfiles(xplayerClient);
    			Log.info("LAYOUT_ID", "DOWNLOAD PROFILE");
    		}

    		// Cleared because these values were derived from the old profile set; getAction and
    		// collectCountries rebuild them on demand.
    		operatorFlag = 0;	
    		cachedAction = -1;
    		countryList = null;

    		LocaleManager.clearInstance();
    		localeManager = LocaleManager.getInstance(Start.instance);

    		localeManager.initLocale();
    	}
    	
    	// While an external purchase is pending, asking for the main menu returns to the caller
    	// instead, and no layout is set.
    	if(SMS.awaitingResult && layout == R.layout.layout_main_menu)
    	{
    		returnToGame();
    		return;
    	}

    	// Runs on every layout change, so each screen is inflated in the current locale.
    	localeManager.initLocale();

    	/* Save currently leaving selection layout index */
    	if(isSelectionLayout(layout))
    		previousLayout = currentLayout;

    	/* Update layout index to newly entering one */

    	currentLayout = layout;

    	if (currentLayout == R.layout.layout_operator || currentLayout == R.layout.layout_gameloftlogo);

    	// The sending and waiting-to-copy screens are never stored as the current layout
    	// preference, so the stored value is always a screen the user can come back to.
    	if(currentLayout != R.layout.layout_wait_to_copy && currentLayout != R.layout.layout_sms_sending )
    		SmsUtils.putPref("PREFERENCES_CURRENT_LAYOUT", currentLayout);

    	// Inflating first lets the setup steps below find their views; setup for a layout must not
    	// run before this line.
    	Start.instance.setContentView(currentLayout);
    	// Created after setContentView and before any setup step, since the setup steps append to
    	// it.
    	setButtonList(new ArrayList());

    	switch(currentLayout)
    	{
    	// The logo screens return early, so neither the back button nor the button listeners below
    	// are set up for them.
    	case R.layout.layout_operator:
    		showOperatorLogo();
    		return; // Logo tiene prioridad
    	case R.layout.layout_gameloftlogo:
    		showCompanyLogo();
    		return; // Logo tiene prioridad
    	case R.layout.layout_country_selection:
    		populateCountryMenu();
    		break;

    	case R.layout.layout_carrier_selection:
    		populateCarrierMenu();
    		break;

    	case R.layout.layout_legal:
    		setLegalText();
    		break;
    		
    	case R.layout.layout_glclub_tyc:
    	{
    		// Terms text is profile type 5 with the server number filled in.
    		setServerNumberText(R.id.textView_tyc_glclub_text, 5);
    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_full_tyc));
    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_join_glclub));
    		break;
    	}
    	case R.layout.layout_glclub_more_tyc:
    	{
    		setMoreTycText();
    		break;
    	}
    	case R.layout.layout_legal_glclub:
    	{
    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_legal));

    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_legal_glclub_open_browser));
    		break;
    	}
    	case R.layout.layout_join_glclub:
    	{
    		setServerNumberText(R.id.textView_join_glclub_text, 4);
    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_join_glclub));

    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_legal_join_glclub));

    		ImageView iv = (ImageView) Start.instance.findViewById(R.id.image_view_logo_glclub);

    		// The result is not used; the logo image is always the fixed GL club drawable.
    		profileModel.getCurrentProfile();
    		iv.setImageResource(R.drawable.glclub_logo);

    		break;
    	}
    	// The cost text is set before the buttons, and both need a current profile.
    	case R.layout.layout_sms_buy_menu:
    		setCostWarning();
    		setupSmsBuyButtons();
    		break;

    	case R.layout.layout_recover_igp: 
    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_recover_IGP));
    		break;

    	case R.layout.layout_recover_igp_mo:
    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_recover_IGP_MO));
    		break;

    	// The success and waiting screens share one setup, which also records the purchase time.
    	case R.layout.layout_sms_sent_sucess:
    	case R.layout.layout_sms_wait_unlock:
    		setupSmsSentButtons();
    		break;

    	case R.layout.layout_will_play_demo:
    		setupPlayDemo();
    		break;

    	case R.layout.layout_main_menu:
    		setupMainMenu();
    		break;

    	case R.layout.layout_demo_ended:
    		setupDemoEndedButtons();
    		break;

    	case R.layout.layout_unlocked:
    	case R.layout.layout_unlocked_silent:
    	{
    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_play_full_game));
    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_exit));                            
    		break;
    	}
    	case R.layout.layout_language_selection:
    	{
    		setupLanguageSelection();
    		break;
    	}

    	case R.layout.layout_sms_sent_sucess_igp:
    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_main_menu_IGP));
    		break;

    	// Both buttons share the generic click listener and are told apart by their ids.
    	case R.layout.layout_sms_sent_failed:
    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_sms_try_again));
    		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_exit));
    		break;

    	case R.layout.layout_help:
    		setupHelpText();
    		break;

    	case R.layout.layout_input_code:
    		setupInputCodeButtons();
    		break;
    	default:
    		break;
    	}
    	// if back button to be shown, set it
    	if(isSelectionLayout(layout))
    	{
    		((Button) Start.instance.findViewById(R.id.sk_back_button)).setOnClickListener(clickListener);
    		// On selection layouts the back button gets the click listener and is then hidden.
    		hideButtonById(R.id.sk_back_button);
    	}

    	// Add OnClick listeners to all menu item buttons
    	try{
    		// Every collected button gets the same listener; an exception, such as a null entry
    		// from a missing view, is logged and the rest are skipped.
    		for (Iterator iterator = (getButtonList()).iterator(); iterator.hasNext(); )
    		{
    			Button aButton = (Button) iterator.next();
    			aButton.setOnClickListener(clickListener);
    		}
    	}
    	catch (Exception e) {
    		SmsUtils.logDebug(e);
    	}
    }
    
    /**
     * True when the locale manager builds more than one language from the profiles; any exception
     * gives false.
     */
    private boolean hasMultipleCarriers() {
		ArrayList profsList = null;

		try {
			profsList =  profileModel.getProfileList();
			ArrayList languageList = localeManager.buildLanguageList(profsList);

			if (languageList.size() > 1)
				return true;
			else
				return false;
		}
		catch(Exception e){
		}

		return false;
	}

	/**
	 * With a pending external purchase, opens SMS.gameUrl and returns to the caller; otherwise
	 * opens the configured WAP site and stays.
	 */
	public static void openWapSite()
	{
		// Static, so it can be called without a controller.
		if (SMS.awaitingResult) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SMS.gameUrl));
			Start.instance.startActivity(i);
			returnToGame();
		}
		else {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Start.instance.getResources().getString(R.string.config_wap_site)));
			Start.instance.startActivity(i);
		}
	}
    
	/**
	 * Shows or hides the failure text from the lastCodeInput sentinel, then restores any code
	 * typed before a pause.
	 */
	private void setupInputCodeButtons() {
		// -2 means no failed attempt since the screen was last entered.
		if(lastCodeInput == -2) {
			TextView failMessage = (TextView) Start.instance.findViewById(R.id.textView_wrong_code);
			failMessage.setVisibility(View.GONE);
		}
		else {
			TextView failMessage = (TextView) Start.instance.findViewById(R.id.textView_wrong_code);
			failMessage.setText(R.string.MAINTEXT_UNLOCK_FAILED);
			failMessage.setVisibility(View.VISIBLE);
		}

		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_confirm_code));

		// After a failure the confirm button reads as try again.
		if(lastCodeInput != -2) {
			Button b = (Button) Start.instance.findViewById(R.id.button_confirm_code);
			b.setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
		}

		// Put back an incorrect code if necessary
		if(pendingCode != "") {
			EditText e = (EditText) Start.instance.findViewById(R.id.editText_input_code);
			e.setText(pendingCode);
		}
	}
	
	/**
	 * After an SMS was sent the user can enter the unlock code; before that only get-the-game is
	 * offered. Exit is always shown.
	 */
	private void setupDemoEndedButtons(){
		// Demo ended or exit:
		// If no SMS was sent show the "Buy" buttons.
		// If SMS was sent show the "Insert unlock code" button
		if(SmsUtils.getBooleanPref("PREFERENCES_SMS_WAS_SENT", false)) {
			
			(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_insert_code));
			
			hideButtonById(R.id.button_get_the_game);
			
		} else {
			(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_get_the_game));
			hideButtonById(R.id.button_insert_code);
		}
		
		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_exit));
		
	}
	
	/**
	 * Sets up the main menu buttons from the SMS-sent flag, the carrier-skip flag and the demo
	 * attempts.
	 */
	private void setupMainMenu(){
		// Runs first because skipCarrierSelection decides which get-the-game button is used below.
		updateFullGameFlags();

		// if the unlock code was sent, 
		//    show insert code button and new unlock code button
		//    hide the other two buttons
		if(SmsUtils.getBooleanPref("PREFERENCES_SMS_WAS_SENT", false)) {
			(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_insert_code));
			(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_help));

			hideButton((Button) (Start.instance.findViewById(R.id.button_get_the_game)));
			hideButton((Button) (Start.instance.findViewById(R.id.button_get_the_game_2)));
			
			// Bill type MO hides the get-new-code button; any other value, in any case, shows it.
			if(SmsUtils.getStringPref("PREFERENCES_BILL_TYPE").equalsIgnoreCase("MO"))
				hideButtonById(R.id.button_get_new_unlock_code);
			else
				(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_get_new_unlock_code));
		}
		else { // the code hasn't been sent
			hideButtonById(R.id.button_insert_code);
			hideButtonById(R.id.button_get_new_unlock_code);
			hideButtonById(R.id.button_help);
			
			// Only one of the two get-the-game buttons ever ends up visible.
			if(!skipCarrierSelection) {	// Add the <get the game>
				(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_get_the_game));
				hideButtonById(R.id.button_get_the_game_2);
			} else {						// Add the second <get the game>
				hideButtonById(R.id.button_get_the_game);
				(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_get_the_game_2));
			}
		}
		
		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_support));
		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_exit));
		// Play demo button & message
		int demoAttempts = SmsUtils.getIntPref("PREFERENCES_DEMO_ATTEMPTS", this.demoAttempts);
		
		// The trials text is always replaced, either with the no-trials text or with the built
		// demo message.
		TextView trialText = (TextView) (Start.instance.findViewById(R.id.text_view_trials_messasge));
		
		// Exactly 0 hides the demo; negative values take the branch below without the
		// remaining-trials sentence.
		if(demoAttempts == 0) {
			// Hide play demo button
			hideButtonById(R.id.button_play_demo);
			
			trialText.setText(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS);
		} else {
			// The play button is offered only while the demo end flag is true, that is, when no
			// demo has ended in this run.
			if(SmsUtils.getBooleanPref("PREFERENCES_DEMO_APPLICATION_END", false)){
				(getButtonList()).add((Button) (Start.instance.findViewById(R.id.button_play_demo))); //Play game button
			} else {
				hideButtonById(R.id.button_play_demo);
			}
			
			// For 300000 ms, "(TIME)" becomes "300".
			String demoMessage = replaceSubstring(Start.instance.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME), "(TIME)", String.valueOf(demoDurationMs / 1000));
			
			// e.g. 2 attempts appends the trials text with "(TRIALS)" set to "2".
			if (demoAttempts > 0){ // Append the remaining trials message
				demoMessage = demoMessage + " " + replaceSubstring(Start.instance.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TRIALS), "(TRIALS)", String.valueOf(demoAttempts));
			}
			
			// Only the first "$" is replaced with the attempt count.
			demoMessage = replaceSubstring(demoMessage, "$", String.valueOf(demoAttempts));
			trialText.setText(demoMessage);
		}
		
		// Reset so the next country selection starts with the short list again.
		otherCountriesPending = false;
	}
	
	/**
	 * Chooses the first or second confirm button from skipCarrierSelection; the exit button is
	 * hidden when selection is skipped.
	 */
	private void setupSmsBuyButtons(){
		if(!skipCarrierSelection)
		{
			(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed));

			(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_glclub_buy));

			(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_legal_glclub));
			hideButtonById(R.id.button_get_the_game_confirmed_2);
			(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_exit));
		}
		else {
			hideButtonById(R.id.button_get_the_game_confirmed);

			hideButtonById(R.id.button_glclub_buy);

			(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_legal_glclub));
			(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed_2));
			hideButtonById(R.id.button_exit);
		}

		// Checked last, so the GL club buy button is hidden whenever type 4 text is missing, even
		// after it was added to the button list.
		if (!hasExtraLegalText())
		{
			hideButtonById(R.id.button_glclub_buy);
		}		
	}
	
	/**
	 * Entering either sent screen marks a recent purchase and stores the time, which onCreate
	 * treats as recent for 2 minutes.
	 */
	private void setupSmsSentButtons(){
		SmsMenuController.recentlyBought = true;
		// Stored on every display, so a resume that shows this screen again moves the buy time
		// forward.
		SmsUtils.putPref("PREFERENCES_BUY_TIME", System.currentTimeMillis());
		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_main_menu));
		(getButtonList()).add((Button) Start.instance.findViewById(R.id.button_exit));
	}
	
	/**
	 * Switches to the support text only when the last click came from the support button;
	 * otherwise the layout's own text stays.
	 */
	private void setupHelpText() {
		TextView helpText = (TextView) (Start.instance.findViewById(R.id.text_view_help));
		SmsUtils.logDebug("text = " +  helpText);
				
		// lastClickedId is set outside this method.
		if(lastClickedId == R.id.button_support) {
			helpText.setText(Start.instance.getString(R.string.MAINTEXT_SUPPORT));			
		}
	}
	
	/**
	 * Returns each distinct country in the order of first appearance in the profile list; contains
	 * depends on CountryInfo.equals.
	 */
	private ArrayList collectCountries() {
		ArrayList profiles = profileModel.getProfileList();
		ArrayList countries = new ArrayList();
		for (Iterator iterator = profiles.iterator(); iterator.hasNext(); ) {
			SmsProfile currentProfile = (SmsProfile) iterator.next();
			CountryInfo currentCountry = currentProfile.getCurrentCountry();
			// Duplicates are dropped, so three profiles in two countries give two entries.
			if (!countries.contains(currentCountry))
				countries.add(currentCountry);
		}

		return countries;
	}
	
	/**
	 * Adds one button per language item into the country menu container and hides the back area
	 * until a language has been chosen.
	 */
	private void setupLanguageSelection() {
		
		LinearLayout lang_menu = (LinearLayout) (Start.instance.findViewById(R.id.menu_country_selection));

		// Each item is cast to StyledButton, so buildLanguageItems must return buttons.
		Iterator it = localeManager.buildLanguageItems().iterator();
		
		while (it.hasNext()){
			Button langButton = (StyledButton) it.next();
			langButton.setOnClickListener(clickListener);
			lang_menu.addView(langButton);
		}
				
		String language = SmsUtils.getStringPref("PREFERENCES_SELECTED_LANGUAGE");
				
		// A failure to find or hide the back area is logged and does not stop the screen.
		if( language == "" ) { // Not selected language... hide back button
			try {
				int backId = R.id.relativeLayout_sk_back;
				Start.instance.findViewById(backId).setVisibility(View.GONE);
			} catch (Exception e) {
				SmsUtils.logDebug(e);
			}
		}
	}
	
	/**
	 * True for the eight screens where the user picks or confirms something; showLayout uses it
	 * for previousLayout and the back button.
	 */
	public boolean isSelectionLayout(int layout) {
		boolean _return = false;

		switch(layout)
		{
		case R.layout.layout_country_selection:
		case R.layout.layout_carrier_selection:
		case R.layout.layout_legal:
		case R.layout.layout_help:
		case R.layout.layout_input_code:
		case R.layout.layout_sms_buy_menu:
		case R.layout.layout_will_play_demo:
		case R.layout.layout_language_selection:
			_return = true;
		}

		return _return;
	}
	
	/**
	 * Looks the button up in the current layout; an id missing from it gives a null button.
	 */
	public void hideButtonById(int id){
		Button button = (Button) (Start.instance.findViewById(id));
		hideButton(button);
	}
	
	/* Update */
	
	// Skip carrier selection when every profile matched or the SIM is from Turkey
	private void updateFullGameFlags() {
		// All profiles matched means carrier choice adds nothing; this only ever sets the flag,
		// never clears it.
		if(matchedCarrierCount == profileModel.getProfileList().size())
			skipCarrierSelection = true;

		if(simCountryIso.equals("TR"))
		{
			skipCarrierSelection = true;
		}
	}
	
	/**
	 * Returns true when the key is left to the system; back and D-pad keys return what their
	 * handlers report, which is always false.
	 */
	public boolean onKeyDown(int keyCode) {
		boolean dispatchKeyEvent = false;

		// After the activity is gone every key is passed on.
		if(Start.instance == null)
			return true; // The activity is gone

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dispatchKeyEvent = onBackPressed();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			dispatchKeyEvent = handleDpadKey();
			break;
		// Any other key is reported as not handled here.
		default:
			dispatchKeyEvent = true;
		}

		return dispatchKeyEvent;
	}
	
	/**
	 * Sets up the wrapper when the activity starts; the order matters because later steps read
	 * fields set by earlier ones.
	 */
	public void onCreate() {	
		
		// Get game package and activity from string resources
		Resources res = Start.instance.getResources();
		// Read first, since startFullGame below needs them.
		gamePackageName = res.getString(R.string.config_game_package);
		gameActivityName = res.getString(R.string.config_game_activity);
		

		// If the full game has already been unlocked start the full game
		if(!SMS.awaitingResult && SmsUtils.isPrefEnabled("PREFERENCES_GAME_UNLOCKED")) {
			// An unlocked game skips the rest of setup, unless an external purchase is pending.
			startFullGame();
			return;
		}

		
		// Set on the window, so every wrapper layout shares this background.
		Drawable background = res.getDrawable(R.drawable.background_sms);
		(Start.instance).getWindow().setBackgroundDrawable(background);

		// Demo length and attempts come from integer resources, e.g. 300 gives a 300 ms demo
		// because the value is used as milliseconds.
		demoDurationMs = (long) res.getInteger(R.integer.config_demo_time);
		demoAttempts = res.getInteger(R.integer.config_demo_attempts);

		// The package that holds the wrapper resources, used for the logo lookups.
		packageName = res.getResourcePackageName(R.drawable.wrapper_background);

		// Initialize the application logos
		operatorLogoId = res.getIdentifier( "operator_logo", "drawable", packageName );
		// getIdentifier returns 0 when a drawable is missing, which makes the logo methods skip
		// that logo.
		companyLogoId = res.getIdentifier( "solsatra_logo", "drawable", packageName ); 

		SmsUtils.logDebug("SMSModel: ***** m_strPackageName: " + packageName);
		SmsUtils.logDebug("SMSModel: ***** m_iOperator_Logo_Id: " + operatorLogoId);
		SmsUtils.logDebug("SMSModel: ***** m_iAcmegames_Logo_Id: " + companyLogoId);

		TelephonyManager manager = (TelephonyManager) (Start.instance.getApplicationContext()).getSystemService(Context.TELEPHONY_SERVICE);
		// The override below replaces the SIM value whenever a default language is configured.
		simCountryIso = manager.getSimCountryIso();

		if(SmsConfig.DEFAULT_LANGUAGE != null) // If we have a default language, use that language iso for autodetection
			simCountryIso = SmsConfig.DEFAULT_LANGUAGE;

		Log.info("SMSWrapper", "Creating device instance");
		// The carrier client depends on the device info, so the device is created first.
		device = new DeviceInfo();
		Log.info("SMSWrapper", "Creating xplayer instance");
		xplayerClient = new CarrierInfo(device);

		
		// Load the default profiles
		
		if( profileModel == null ){
			// Made only when no manager exists yet; the network lookups here do not change the
			// choice, and the bundled profiles are always parsed.
			profileModel = new ProfilesManager();
			
			ConnectivityManager connManager = (ConnectivityManager) Start.instance.getSystemService(Start.CONNECTIVITY_SERVICE);
			connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			profileModel.parseProfiles();
	    }
		
		// Needs the activity, so it is created after the profiles are loaded.
		localeManager = LocaleManager.getInstance(Start.instance);

		localeManager.initLocale();

		// Generate a random unique number, the unlock code is derived from it
		int iUniqueNumber = SmsUtils.getIntPref("PREFERENCES_UNIQUE_NUMBER", SmsUtils.randomInt(MIN_UNIQUE_CODE,MAX_UNIQUE_CODE));
		// Reading with a random default and writing it back fixes the number on first run, between
		// 1111 and 9999; later runs keep the stored value.
		SmsUtils.logDebug("SMSModel: ***** uniqueKeyCode stored");

		SmsUtils.putPref("PREFERENCES_UNIQUE_NUMBER", iUniqueNumber );

		// Check if the purchase has been made less than 2 mins ago
		long buy_time = SmsUtils.getLongPref("PREFERENCES_BUY_TIME", 0);
		// A purchase within the last 2 minutes, more than 0 and at most 120000 ms ago, counts as
		// recent; a buy time in the future does not.
		if( ( System.currentTimeMillis() - buy_time ) <= (2 * 60 * 1000) && ( System.currentTimeMillis() - buy_time ) > 0 )
			recentlyBought = true;

		// Every start resets the demo flags: the demo is counted as ended and not started.
		SmsUtils.putPref("PREFERENCES_DEMO_APPLICATION_END", true);
		SmsUtils.putPref("PREFERENCES_DEMO_STARTED", false);	

		// The price text is filled only when empty, and only for the direct SMS action; getAction
		// caches its answer here.
		if(SMS.price == null || SMS.price.equalsIgnoreCase("")){
			if(getAction() == ACTION_FULL_SMS )
				SMS.price = buildLegalTouchText();
			else
				SMS.price = "";
		}

		// Check if we are awaiting the result of another activity 

		if (!SMS.awaitingResult){
			// onResume shows currentLayout, so a normal start begins at the operator logo.
			currentLayout = R.layout.layout_operator; // Make sure we start from the logo too
			previousLayout = R.layout.layout_operator;

			// Integer resource read as a boolean; when true the full game starts without a
			// purchase.
			boolean startFullGameOnDeviceOnly = res.getBoolean(R.integer.isFullGame);

			if( startFullGameOnDeviceOnly )
			{
				startFullGame();
			}
		}
		else {
			// Purchase mode 4 with the buy flag set shows a recovery screen that depends on the
			// bill type; MO in any case picks the MO version.
			if(SMS.purchaseMode == 4 && SMS.isBuyFlagSet()) {
				if(SMS.getBillType().equalsIgnoreCase("MO"))
					showLayout(R.layout.layout_recover_igp_mo);
				else
					showLayout(R.layout.layout_recover_igp);
			}
			else {
				// Any other pending purchase continues with the first step for the current action.
				getTheGame(getAction()); 
			}
		}
	}
	
	/**
	 * Clearing the started flag lets the next startDemo run.
	 */
	public void onDestroy() {
		SmsUtils.putPref("PREFERENCES_DEMO_STARTED", false);

		// Only a running timer is cancelled; both references are dropped so it is not cancelled
		// twice.
		if(countdownTimer != null) { // If the timer is running, stop it 
			countdownTimer.cancel();
			countdownTimer = null;
			timer = null;
		}
	}
	
	/**
	 * Only the input code screen keeps the typed text; onResume rebuilds that screen, which
	 * restores it.
	 */
	public void onPause() {
		if(currentLayout == R.layout.layout_input_code){ // Store the code entered if we were in the insert code layout
			EditText input_code = (EditText) Start.instance.findViewById(R.id.editText_input_code);
			pendingCode = input_code.getText().toString();
		}
	}
	
	public void onResume() {

		if (currentLayout != R.layout.layout_operator && currentLayout != R.layout.layout_gameloftlogo) {}

		// Rebuilds whatever screen was current, so showLayout reapplies locale, text and listeners
		// after a pause.
		showLayout(currentLayout);

	}
	
}
