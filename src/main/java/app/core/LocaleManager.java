package app.core;

import android.content.res.Configuration;
import android.util.TypedValue;

import com.solsatra.android.LATAM.BK34.R;
import com.solsatra.android.LATAM.BK34.Start;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Locale state lives in static fields, so every instance and every getInstance caller share the
 * same selected, saved and default locales.
 */
public class LocaleManager 
{

	/******************************************************
	 * PRIVATE MEMBERS
	 ******************************************************/

	// singleton
	private static LocaleManager instance;

	private static final int ID_BASE = 912873;

	private static ArrayList languageItems;

	private static Locale selectedLocale;
	private static Locale savedLocale;
	private static Locale defaultLocale;

	private static Start activity;


	/******************************************************
	 * PRIVATE CONSTRUCTOR
	 *
	 ******************************************************/

	private LocaleManager()
	{
		// save default language
		defaultLocale = Locale.getDefault();
	}


	
	/**
	 * Only the singleton reference is dropped. The static locales and the activity survive, and
	 * the next constructor re-reads defaultLocale from Locale.getDefault(), which after
	 * setLocaleToSystem is the last applied locale.
	 */
	public static void clearInstance()
	{
		instance = null;
	}
	
	
	

	/******************************************************
	 * PUBLIC STATIC INSTANCE
	 ******************************************************/

	public static LocaleManager getInstance(Start activity)
	{
		if (instance == null)
			instance = new LocaleManager();

		// The activity is replaced on every call, so later resource lookups use the most recent
		// caller's activity.
		LocaleManager.activity = activity;

		return instance;
	}







	/**
	 * selectedLocale changes before the configuration update, and exceptions are only logged. A
	 * failure can therefore leave selectedLocale changed while the preference is left unwritten.
	 */
	private void setLocaleToSystem( Locale locale ) 
	{
		SmsUtils.logDebug( "SMSLocaleManager.setLocaleToSystem(" + locale.getDisplayName() + ")");

		try
		{
			selectedLocale = locale;
			Locale.setDefault(locale);

			Configuration config = activity.getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			activity.getBaseContext().getResources().updateConfiguration(config, null);


			SmsUtils.putPref( "PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase() );
		}
		catch (Exception e) 
		{
			SmsUtils.logDebug(e);
		}

	}


	/**
	 * This also overwrites the stored default, so after a locale has been applied it returns the
	 * applied one.
	 */
	public static Locale getSystemLocale()
	{
		defaultLocale = Locale.getDefault();
		return defaultLocale;
	}



	/**
	 * Builds one button per language code that has a string resource of the same name, tagged with
	 * that code, and sorts them by displayed name. It replaces languageItems, which
	 * selectLanguageById reads.
	 */
	public ArrayList buildLanguageItems() 
	{
		ArrayList langList = buildLanguageList( SmsMenuController.profileModel.getProfileList() );

		languageItems = new ArrayList();

		int id = 0;
		for(String language : (ArrayList<String>)langList)
		{					
			if( language != null )
			{
				//create the button
				StyledButton langToAdd = new StyledButton( activity.getApplicationContext());

				//set id for button, it starts at 912873 
				langToAdd.setId( ID_BASE + id );


				//button text
				int nameId = activity.getResources().getIdentifier( language, "string", activity.getPackageName() );
				if( nameId != 0 )
				{

					langToAdd.setText( activity.getString( nameId ) );
				}
				else
				{
					SmsUtils.logDebug("Start: Language name not found: " + language);
					continue;
				}
				//button text size;
				langToAdd.setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size) );
				//adding button tag. this is needed for button operations
				langToAdd.setTag( language  );

				//add buttons to be drew
				languageItems.add( langToAdd );

				// The counter advances only for added buttons, so ids stay consecutive when names
				// are skipped. Three resolved languages get 912873, 912874 and 912875.
				id++;
			}

		}

		
		
	    //sort languages
	    int numberOfElements = languageItems.size();
	    StyledButton temp;
	    // Swaps in place by button text, ignoring case. Ids travel with their buttons, not with
	    // list positions.
	    for ( int i = 0; i < numberOfElements - 1; i++ )
	    {
	      for ( int j = i + 1; j < numberOfElements; j++ )
	      {
	      		String a = (String)((StyledButton)languageItems.get(i)).getText();
	      		String b = (String)((StyledButton)languageItems.get(j)).getText();
	      		
	      	if ( a.compareToIgnoreCase(b) > 0) 
	        {
	            temp = (StyledButton)languageItems.get(i);
	            languageItems.set(i, languageItems.get(j));
	            languageItems.set(j, temp);
	        }
	      }
	    }
	    
		return languageItems;
	}
	
	
	
	
	public Locale getDefaultLocale()
	{
		return defaultLocale;
	}
	
	public Locale getSelectedLocale()
	{
		return selectedLocale;
	}
	

	public void reapplySelectedLocale()
	{
		if( selectedLocale != null )
			setLocaleToSystem( selectedLocale );	
	}

	public void applyDefaultLocale()
	{
		if( defaultLocale != null )
			setLocaleToSystem( defaultLocale );	
	}

	public void restoreSavedLocale()
	{
		// Reads back the lower-case language code that setLocaleToSystem stored.
		savedLocale = new Locale( SmsUtils.getStringPref("PREFERENCES_SELECTED_LANGUAGE") ) ;

		if (savedLocale!=null)
			setLocaleToSystem( savedLocale );	
	}

	public void initLocale()
	{
		if( selectedLocale != null )
		{
			setLocaleToSystem( selectedLocale );	
		}
		else
		{
			buildLanguageList( SmsMenuController.profileModel.getProfileList() );
			selectedLocale = defaultLocale;
			savedLocale = new Locale(selectedLocale.getLanguage().toUpperCase());

			setLocaleToSystem( selectedLocale );		

			SmsUtils.putPref( "PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase() );
		}
	}



	/**
	 * Collects codes from every profile in first-seen order without duplicates. Each profile must
	 * yield at least one key, since tKeys[0] is read.
	 */
	public ArrayList buildLanguageList( ArrayList profileModel ) 
	{
		String strLine = "";
		ArrayList tLanguagesList = new ArrayList();

		for(SmsProfile profile : (ArrayList<SmsProfile>)profileModel)
		{
			//get all supported languages	
			String[] tKeys = profile.getKeys(14);
			
			// Profiles whose property (0,0) equals "12" use this fixed list instead of their own
			// keys.
			if(profile.getPropertyValue(0,0).equalsIgnoreCase("12"))
			{
				String []supportedLanguageByThailand={ "EN", "ZH", "ZT" };	
				tKeys = supportedLanguageByThailand;
			}
			
			
			//for Vietnamese
			if(tKeys[0].equalsIgnoreCase("VS") || tKeys[0].equalsIgnoreCase("VI") )
			{
				tKeys = new String[2];
				tKeys[0] = "VI";
				tKeys[1] = "VS";
			}
			
			
			//for indonesian
			if(tKeys[0].equalsIgnoreCase("ID") || tKeys[0].equalsIgnoreCase("IN") )
			{
				tKeys = new String[2];
				tKeys[0] = "ID";
				tKeys[1] = "IN";
			}
			
			//for portuguese
			if(tKeys[0].equalsIgnoreCase("BR") || tKeys[0].equalsIgnoreCase("BP") || tKeys[0].equalsIgnoreCase("PT") ) 
			{
				tKeys = new String[3];
				tKeys[0] = "BR";
				tKeys[1] = "BP";
				tKeys[2] = "PT";
			}
			
			for(int j=0; j<tKeys.length; j++) 
			{
				// contains uses equals, so "en" and "EN" would both be kept.
				if( !tLanguagesList.contains(tKeys[j]) ) 
				{
					strLine += " " + tKeys[j];
					tLanguagesList.add(tKeys[j]);
				}
			}
		}

		SmsUtils.logDebug( "SMSLanguage list " + strLine );

		return tLanguagesList;
	}



	public boolean selectLanguageById(int btnId) 
	{
		// This must run after buildLanguageItems, because languageItems is null until then.
		if( btnId >= ID_BASE && btnId <= ID_BASE + languageItems.size() )
		{
			for( Object obj : languageItems )
			{
				StyledButton button = (StyledButton) obj;
				if( button.getId() == btnId )
				{

					Locale selectedLocale;
					// The tag holds the language code set in buildLanguageItems.
					selectedLocale = new Locale( button.getTag().toString() );
					setLocaleToSystem( selectedLocale );
					return true;
				}
			}
		}
		return false;
	}
	

	
}
