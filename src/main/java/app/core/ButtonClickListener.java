/*
 * Dispatches clicks from the SMS purchase menus to the shared SmsMenuController. Each click first
 * stores the view's id in the static lastClickedId. A switch on that id then does one of the
 * following: swaps the visible layout through showLayout, starts the demo or the full game, opens
 * a dialog, or opens a web page. Ids outside the fixed cases reach the default branch, which
 * matches generated country and carrier button ids and then offers the id to the locale manager as
 * a language choice.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.solsatra.android.LATAM.BK34.R;
import com.solsatra.android.LATAM.BK34.Start;

class ButtonClickListener
		implements android.view.View.OnClickListener
{

	final SmsMenuController screen;

	ButtonClickListener(SmsMenuController smsmenucontroller)
	{
		screen = smsmenucontroller;
	}

	public void onClick(View view)
	{
		// Casting an ImageButton to Button throws ClassCastException, so the catch takes the id
		// through an ImageButton cast instead; any other view type throws out of the handler.
		try
		{
			SmsMenuController.lastClickedId = ((Button)view).getId();
		}
		catch (Exception exception)
		{
			SmsMenuController.lastClickedId = ((ImageButton)view).getId();
		}
		switch (SmsMenuController.lastClickedId)
		{
		case R.id.button_main_menu:
			// The full game is flagged as enabled only while the demo-end preference is unset or
			// false.
			if (!SmsUtils.getBooleanPref("PREFERENCES_DEMO_APPLICATION_END", false))
			{
				SmsMenuController.fullGameEnabled = true;
			}
			screen.showLayout(R.layout.layout_main_menu);
			break;

		case R.id.button_play_full_game:
			screen.startFullGame();
			break;

		case R.id.button_play_demo:
		case R.id.button_play_demo_now:
			// Errors from setting the context or preparing the record store are discarded, so the
			// demo starts either way.
			try
			{
				if (AppContext.getContext() == null)
				{
					AppContext.setContext(Start.instance);
				}
				RecordStore.prepare();
			}
			catch (Exception exception1)
			{
			}
			screen.startDemo();
			break;

		case R.id.button_join_glclub:
			screen.showSimErrorDialog();
			break;

		case R.id.button_legal:
			SmsMenuController.glclubAccepted = false;
			screen.showLayout(R.layout.layout_legal);
			break;

		case R.id.button_legal_join_glclub:
			screen.showLayout(R.layout.layout_glclub_tyc);
			break;

		case R.id.button_support:
		case R.id.button_help:
			screen.showLayout(R.layout.layout_help);
			break;

		case R.id.button_get_the_game_2:
		case R.id.button_get_new_unlock_code:
		case R.id.button_recover_IGP:
		case R.id.button_get_the_game:
			screen.getTheGame(screen.getAction());
			break;

		case R.id.button_other_countries:
			SmsMenuController.openWapSite();

			break;

		case R.id.button_insert_code:
			screen.showLayout(R.layout.layout_input_code);
			break;

		case SmsMenuController.OTHER_OPERATORS_ID:
			SmsMenuController.openWapSite();

			break;

		case R.id.button_recover_IGP_MO:
			SmsMenuController.openWapSite();

			break;

		case R.id.button_main_menu_IGP:
			screen.showLayout(R.layout.layout_main_menu);
			break;

		case R.id.button_get_the_game_confirmed:
		case R.id.button_get_the_game_confirmed_2:
		case R.id.button_sms_try_again:
			screen.showPurchaseDialog();

			break;

		case R.id.button_exit:
			screen.showExitDialog();
			break;

		case R.id.button_confirm_code:
			screen.onConfirmCode();
			break;

		case R.id.button_full_tyc:
			screen.showLayout(R.layout.layout_glclub_more_tyc);
			break;

		case R.id.button_glclub_buy:
			SmsMenuController.glclubAccepted = true;
			if (screen.hasExtraLegalText())
			{
				screen.showLayout(R.layout.layout_join_glclub);
			}
			else
			{
				screen.openUrl("http://wapshop.example/buyfull/?sap=true");

			}
			break;

		case R.id.button_legal_glclub:
			SmsMenuController.glclubAccepted = false;
			if (screen.hasExtraLegalText())
			{
				screen.showLayout(R.layout.layout_legal_glclub);
			}
			else
			{
				screen.showLayout(R.layout.layout_legal);
			}
			break;

		case R.id.sk_back_button:
			screen.onBackPressed();
			break;

		case R.id.button_legal_glclub_open_browser:
			if (screen.hasExtraLegalText())
			{
				screen.showLayout(R.layout.layout_glclub_tyc);
			}
			else
			{
				screen.openUrl("http://wapshop.example/buyfull/?sap=true");
				screen.showLayout(R.layout.layout_sms_buy_menu);
			}
			break;

		// No break: after the country selection is shown, the default branch also runs with this
		// id.
		case SmsMenuController.OTHERS_ID:
			SmsMenuController.otherCountriesPending = true;
			screen.showLayout(R.layout.layout_country_selection);
			// falls through to the default handling

		default:
		{
			// country buttons use ids from 5445, profile buttons ids from 2245
			int count = SmsMenuController.profileModel.getPropertyValues(2, 2).length;
			// getPropertyValues returns one entry per loaded profile, so with three profiles the
			// ids from each base to base + 2 are recognised.
			for (int k = 0; k < count; k++)
			{
				if (SmsMenuController.lastClickedId == SmsMenuController.COUNTRY_ID_BASE + k)
				{
					screen.onCountrySelected((CountryInfo)view.getTag());
				}
				if (SmsMenuController.lastClickedId == SmsMenuController.CARRIER_ID_BASE + k)
				{
					// A carrier button carries its SmsProfile as the tag; choosing it makes that
					// profile current and saves its key before the buy menu shows.
					SmsProfile smsprofile = (SmsProfile)view.getTag();
					SmsMenuController.profileModel.setCurrentProfile(smsprofile);
					screen.showLayout(R.layout.layout_sms_buy_menu);
				}
			}
			// Any id the locale manager accepts returns the screen to the default layout.
			if (SmsMenuController.localeManager.selectLanguageById(SmsMenuController.lastClickedId))
			{
				screen.showLayout(screen.getDefaultLayout());

			}
			break;
		}
		}
	}
}
