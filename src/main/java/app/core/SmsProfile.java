/*
 * Holds one carrier profile as fifteen string slots. Slot 2 is backed by a country map keyed by
 * country name, and slot 14 by a language map keyed by language code; each of those slots stores
 * the key of its selected entry. setProperty with one value writes the slot directly. With several
 * values it adds a CountryInfo or LanguageTexts entry, and selects that entry only when the slot
 * is still empty. getPropertyValue resolves the selected entry's sub-field for those two slots and
 * reads the other slots directly.
 */
package app.core;

import java.util.HashMap;

public class SmsProfile
{

	public static final int PROPERTY_KEY = 0;
	public static final int PROPERTY_1 = 1;
	public static final int PROPERTY_COUNTRY = 2;
	public static final int PROPERTY_3 = 3;
	public static final int PROPERTY_4 = 4;
	public static final int PROPERTY_5 = 5;
	public static final int PROPERTY_6 = 6;
	public static final int PROPERTY_7 = 7;
	public static final int PROPERTY_8 = 8;
	public static final int PROPERTY_9 = 9;
	public static final int PROPERTY_10 = 10;
	public static final int PROPERTY_11 = 11;
	public static final int PROPERTY_12 = 12;
	public static final int PROPERTY_13 = 13;
	public static final int PROPERTY_LANGUAGES = 14;
	public static final int PROFILE_MAX = 15;
	/**
	 * Indexed by the PROPERTY_ constants; slot 0 holds the key given to the constructor.
	 */
	private String properties[];
	private HashMap languagesByKey;
	private HashMap countriesByKey;

	public SmsProfile(String key)
	{
		properties = new String[15];
		languagesByKey = new HashMap();
		countriesByKey = new HashMap();
		properties[0] = key;
	}

	public void setProperty(int property, String value)
	{
		setProperty(property, new String[]{
				value
		});
	}

	public void setProperty(int property, String values[])
	{
		// Slots 15 and above are logged and ignored.
		if (property >= 15)
		{
			SmsUtils.logDebug((new StringBuilder("SMSProfile: property ")).append(property).append(" exceeds PROFILE_MAX").toString());
		}
		else
		{
			// A multi-value array stores nothing for slots other than 2 and 14.
			if (values.length > 1)
			{
				if (property == 14)
				{
					String languageCode = values[0];
					String legalText = values[1];
					SmsUtils.logDebug((new StringBuilder("SETTING PROFILES ")).append(languageCode).toString());
					SmsUtils.logDebug((new StringBuilder("SETTING PROFILES ")).append(legalText).toString());
					LanguageTexts languageTexts = new LanguageTexts();
					languageTexts.setLanguageCode(languageCode);
					languageTexts.setLegalText(legalText);
					// Shorter arrays leave the later texts unset; parseProfiles always passes
					// seven values.
					if (values.length > 2)
					{
						languageTexts.setBuyText(values[2]);
					}
					if (values.length > 3)
					{
						languageTexts.setSentBuyText(values[3]);
					}
					if (values.length > 4)
					{
						languageTexts.setGlclubJoinText(values[4]);
					}
					if (values.length > 5)
					{
						languageTexts.setGlclubTermsText(values[5]);
					}
					if (values.length > 6)
					{
						languageTexts.setExtraText(values[6]);
					}
					languagesByKey.put(languageCode, languageTexts);
					// Only the first language added becomes the selection; later ones are stored
					// but not selected.
					if (properties[14] == null)
					{
						properties[14] = languageCode;
					}
				}
				else
				if (property == 2)
				{
					String countryName = values[0];
					String shortName = values[1];
					// The country branch reads values[2] unconditionally, so it needs at least
					// three elements.
					String code = values[2];
					CountryInfo countryinfo = new CountryInfo();
					countryinfo.setCountryName(countryName);
					countryinfo.setShortName(shortName);
					countryinfo.setCode(code);
					countriesByKey.put(countryName, countryinfo);
					if (properties[2] == null)
					{
						properties[2] = countryName;
					}
				}
			}
			else
			{
				properties[property] = values[0];
			}
		}
	}

	public CountryInfo getCurrentCountry()
	{
		return (CountryInfo)countriesByKey.get(properties[2]);
	}

	public String getPropertyValue(int property, int subProperty)
	{
		if (property >= 15)
		{
			SmsUtils.logDebug((new StringBuilder("SMSProfile: property ")).append(property).append(" exceeds PROFILE_MAX").toString());
			return null;
		}
		String value = "";
		if (property == 14)
		{
			// Requires slot 14 to name a stored language. Sub-fields 2 to 6 return early, so only
			// the code and the legal text get the character mapping below; any other sub-field
			// yields an empty string.
			LanguageTexts languageTexts = (LanguageTexts)languagesByKey.get(properties[14]);
			if (subProperty == 0)
			{
				value = languageTexts.getLanguageCode();
			}
			else
			if (subProperty == 1)
			{
				value = languageTexts.getLegalText();
			}
			else
			if (subProperty == 2)
			{
				return languageTexts.getBuyText();
			}
			else
			if (subProperty == 3)
			{
				return languageTexts.getSentBuyText();
			}
			else
			if (subProperty == 4)
			{
				return languageTexts.getGlclubJoinText();
			}
			else
			if (subProperty == 5)
			{
				return languageTexts.getGlclubTermsText();
			}
			else
			if (subProperty == 6)
			{
				return languageTexts.getExtraText();
			}
		}
		else
		if (property == 2)
		{
			// Sub-fields other than 0 and 1 yield an empty string, which is why
			// getPropertyValues(2, 2) returns one empty entry per profile.
			CountryInfo countryinfo = (CountryInfo)countriesByKey.get(properties[2]);
			if (countryinfo == null)
			{
				return null;
			}
			if (subProperty == 0)
			{
				value = countryinfo.getCountryName();
			}
			else
			if (subProperty == 1)
			{
				value = countryinfo.getShortName();
			}
		}
		else
		{
			value = properties[property];
		}
		// A slot never set has no value. Maps byte 0x80 to the euro sign and 0x92 to a backquote.
		if (value == null)
		{
			return null;
		}
		value = value.replace('\200', '\u20AC');
		value = value.replace('\222', '`');
		return value;
	}

	public String getProperty(int property)
	{
		// For slots 2 and 14 a stack trace is logged, but the call still returns sub-field 0, the
		// country name or language code.
		if (property == 2 || property == 14)
		{
			try
			{
				throw new Exception((new StringBuilder("SMSProfile.getProperty() method can't be called without a field for property: ")).append(property).toString());
			}
			catch (Exception exception)
			{
				SmsUtils.logDebug(exception);
			}
		}
		return getPropertyValue(property, 0);
	}

	public String[] getKeys(int property)
	{
		// Returns the map keys for slot 2 or 14 in HashMap order, and null for any other slot.
		if (property == 14)
		{
			try
			{
				return SmsUtils.toStringArray(languagesByKey.keySet().toArray());
			}
			catch (Exception exception)
			{
				SmsUtils.logDebug(exception);
			}
		}
		else
		if (property == 2)
		{
			return SmsUtils.toStringArray(countriesByKey.keySet().toArray());
		}
		return null;
	}

	public void setLanguage(String names)
	{
		// This and the two setters below each overwrite the slot 14 selection. The code given must
		// already be in the language map, since getPropertyValue dereferences the lookup result.
		properties[14] = names;
	}

	public void setLanguageKey(String key)
	{
		properties[14] = key;
	}

	public void setDefaultLanguage(String name)
	{
		properties[14] = name;
	}

}
