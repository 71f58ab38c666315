/*
 * Loads carrier SMS profiles into a map keyed by each profile's slot 0 and tracks a current
 * profile. loadProfiles starts a download and spins until it ends. It then either parses the local
 * "profiles" asset, filtered by the "DefaultProfiles" asset, or builds a single profile from the
 * downloaded XML. The query methods read that map and log and return null when no load has run.
 * The current profile's key is saved to a preference, so getCurrentProfile can restore it by key
 * later. The boolean results use true for failure and false for success.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ProfilesManager
{

	private static final String PROFILES_KEY = "profiles";
	private static final String DEFAULT_PROFILES_KEY = "DefaultProfiles";
	private static final String ENCODING = "UTF-8";
	private static final String FIELD_SEPARATOR = ";";
	private static final String LANGUAGE_SEPARATOR = "||";
	/**
	 * Null until a load runs; a later profile with the same key replaces the earlier one.
	 */
	private HashMap profilesByName;
	private SmsProfile currentProfile;
	private CarrierInfo downloader;
	private String unlockUrl = "https://secure.example/android/unlock/android_2d.php";

	/**
	 * Also treats the literal text "null" as empty.
	 */
	public static boolean isNullOrEmpty(String str)
	{
		return str == null || str.length() == 0 || str.equals("null");
	}

	/**
	 * A null profile leaves the current one unchanged and returns true; otherwise the key is saved
	 * under PREFERENCES_SELECTED_PROFILE.
	 */
	public boolean setCurrentProfile(SmsProfile profile)
	{
		if (profile == null)
		{
			SmsUtils.logDebug("setCurrentProfile(): Not a valid key or SMSProfile");
			return true;
		}
		else
		{
			currentProfile = profile;
			SmsUtils.putPref("PREFERENCES_SELECTED_PROFILE", currentProfile.getProperty(0));
			return false;
		}
	}

	public boolean loadProfiles(CarrierInfo downloader)
	{
		this.downloader = downloader;
		// The empty loop blocks the calling thread until isDownloading reports false.
		downloader.startDownload(unlockUrl);
		while (downloader.isDownloading()) ;
		// The source is chosen by the CarrierInfo singleton, not by the downloader passed in.
		if (CarrierInfo.getInstance().useLocalProfiles())
		{
			return parseProfiles();
		}
		else
		{
			// In this branch the map holds exactly one profile, which also becomes current.
			SmsProfile smsprofile = SmsUtils.parseProfileXml(downloader.getResult());
			profilesByName = new HashMap();
			profilesByName.put(smsprofile.getProperty(0), smsprofile);
			setCurrentProfile(smsprofile);
		}
		return false;
	}

	/**
	 * Merges values across profiles without duplicates, ignoring case. Slots 2 and 14 give the
	 * keys of their maps.
	 */
	public String[] getUniquePropertyValues(int property, int subProperty, boolean checkVector)
	{
		if (profilesByName == null)
		{
			SmsUtils.logDebug("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
			return null;
		}
		Iterator iterator = profilesByName.keySet().iterator();
		Vector vector = new Vector();
		for (; iterator.hasNext(); )
		{
			String key = (String)iterator.next();
			SmsProfile smsprofile = (SmsProfile)profilesByName.get(key);
			String values[];
			if (property == 14)
			{
				values = smsprofile.getKeys(14);
			}
			else
			if (property == 2)
			{
				values = smsprofile.getKeys(2);
			}
			else
			{
				String single[] = new String[1];
				single[0] = smsprofile.getProperty(property);
				values = single;
			}
			// With checkVector set, the first profile's values are copied in unchecked, so
			// duplicates inside that profile survive; later values are added only when no existing
			// entry matches ignoring case. For example, "Mexico" then "MEXICO" yields one entry,
			// keeping the first spelling.
			if (vector.size() == 0 && checkVector)
			{
				for (int j = 0; j < values.length; j++)
				{
					vector.add(values[j]);
				}

				continue;
			}
			for (int i = 0; i < values.length; i++)
			{
				boolean flag = false;
				int k = 0;
				// Linear scan that stops at the first case-insensitive match.
				do
				{
					if (flag || k >= vector.size())
					{
						break;
					}
					if (values[i].equalsIgnoreCase((String)vector.elementAt(k)))
					{
						flag = true;
					}
					k++;
				} while (true);
				if (!flag)
				{
					vector.add(values[i]);
				}
			}

		}

		// Order follows HashMap iteration, not file order.
		String result[] = new String[vector.size()];
		vector.copyInto(result);
		return result;
	}

	public boolean parseProfiles()
	{
		profilesByName = new HashMap();
		String lines[] = SmsUtils.readAssetSplit("profiles", "UTF-8", "\n");
		if (lines == null)
		{
			SmsUtils.logDebug("profilesis null");
			return true;
		}
		String defaultProfiles[] = SmsUtils.readAssetSplit("DefaultProfiles", "UTF-8", ";");
		// Each line must hold at least fifteen ';'-terminated fields, including a ';' after the
		// last field; the key is the text before the first ';'.
		for (int line = 0; line < lines.length; line++)
		{
			int start = 0;
			boolean isDefault = false;
			int keyEnd = lines[line].indexOf(";", 0);
			String uniqueKey = lines[line].substring(0, keyEnd);
			// a single "0" entry accepts every profile
			if (defaultProfiles.length != 1 || !defaultProfiles[0].equals("0"))
			{
				// Outside the "0" case, only keys listed exactly, case-sensitive, are kept.
				for (int j = 0; j < defaultProfiles.length; j++)
				{
					if (defaultProfiles[j].equals(uniqueKey))
					{
						isDefault = true;
						break;
					}
				}
			}
			else
			{
				isDefault = true;
			}
			if (!isDefault)
				continue;
			SmsProfile smsprofile = null;
			for (int field = 0; field < 15; field++)
			{
				int end = lines[line].indexOf(";", start);
				String value = lines[line].substring(start, end);
				if (field == 0)
				{
					smsprofile = new SmsProfile(value);
				}
				else
				if (field == 2)
				{
					// country field: name(prefix:CC)
					int open = value.indexOf('(');
					String code;
					String countryName;
					String prefix;
					// For example, "Mexico(52:MX)" gives name "Mexico", prefix "52" and code "MX";
					// the code is always the two characters after the colon. Without '(' the
					// prefix and code stay null.
					if (open != -1)
					{
						int colon = value.indexOf(':', open);
						countryName = value.substring(0, open);
						prefix = value.substring(open + 1, colon);
						int codeStart = colon + 1;
						code = value.substring(codeStart, codeStart + 2);
					}
					else
					{
						countryName = value;
						code = null;
						prefix = null;
					}
					// Passing three values makes SmsProfile store a CountryInfo rather than a
					// plain slot.
					smsprofile.setProperty(2, new String[]{
							countryName, prefix, code
					});
					// An exact match of this one value increments a static counter on the
					// controller.
					if (value.equals("s_isTurkey(90:TR)"))
					{
						SmsMenuController.matchedCarrierCount++;
					}
				}
				else
				if (field == 6)
				{

					// Counts profiles whose slot 6 is exactly "WAP".
					if (value.equals("WAP"))
					{
						SmsMenuController.operatorFlag++;
					}
					smsprofile.setProperty(6, value);
				}
				else
				if (field == 14)
				{
					String unparsed = lines[line].substring(start, end);
					SmsUtils.logDebug((new StringBuilder()).append("*** unparsedLanguages:").append(unparsed).toString());
					int pos = 0;
					String texts[] = new String[7];
					// Segments that are absent stay empty rather than null.
					texts[0] = "";
					texts[1] = "";
					texts[2] = "";
					texts[3] = "";
					texts[4] = "";
					texts[5] = "";
					texts[6] = "";
					// texts are separated by "||"; the first one is "[code]legal text"
					while (unparsed.indexOf(";", pos) != -1 || pos < unparsed.length())
					{
						int sep = unparsed.indexOf("||", pos);
						String entry;
						// Traced example: "[es]Legal||Buy||Sent||Join||Terms" gives code "es",
						// legal "Legal", then "Buy", "Sent", "Join" and "Terms" in slots 2 to 5,
						// and slot 6 stays empty.
						if (sep >= 0)
						{
							entry = unparsed.substring(pos, sep);
						}
						else
						{
							entry = unparsed.substring(pos);
						}
						int bracket = entry.indexOf('[');
						if (bracket != -1)
						{
							int close = entry.indexOf(']', bracket);
							texts[0] = entry.substring(bracket + 1, close);
							texts[1] = entry.substring(close + 1, entry.length());
						}
						if (sep == -1)
						{
							break;
						}
						int next = sep + 2;
						sep = unparsed.indexOf("||", next);
						if (sep < 0)
						{
							texts[2] = unparsed.substring(next);
							break;
						}
						texts[2] = unparsed.substring(next, sep);
						next = sep + 2;
						sep = unparsed.indexOf("||", next);
						if (sep < 0)
						{
							texts[3] = unparsed.substring(next);
							break;
						}
						texts[3] = unparsed.substring(next, sep);
						next = sep + 2;
						sep = unparsed.indexOf("||", next);
						if (sep < 0)
						{
							texts[4] = unparsed.substring(next);
							break;
						}
						texts[4] = unparsed.substring(next, sep);
						next = sep + 2;
						sep = unparsed.indexOf("||", next);
						if (sep < 0)
						{
							texts[5] = unparsed.substring(next);
							break;
						}
						texts[5] = unparsed.substring(next, sep);
						pos = sep + 2;
						sep = unparsed.indexOf("||", pos);
						if (sep < 0)
						{
							texts[6] = unparsed.substring(pos);
							break;
						}
						texts[6] = unparsed.substring(pos, sep);
					}
					SmsUtils.logDebug((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES Lang Code:").append(texts[0]).toString());
					SmsUtils.logDebug((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES Legal Text:").append(texts[1]).toString());
					SmsUtils.logDebug((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES Buy Screen Text:").append(texts[2]).toString());
					SmsUtils.logDebug((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES GLCLub Buy Screen Text:").append(texts[3]).toString());
					SmsUtils.logDebug((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES GLCLub Legal Text:").append(texts[4]).toString());
					SmsUtils.logDebug((new StringBuilder()).append("*** SMSProfile.PROFILE_LANGUAGES GLCLub More Legal Text:").append(texts[5]).toString());
					smsprofile.setProperty(14, texts);
				}
				else
				{
					smsprofile.setProperty(field, value);
				}
				// Skips past the ';' that ended this field.
				start = end + 1;
			}

			try
			{
				profilesByName.put(smsprofile.getProperty(0), smsprofile);
			}
			catch (Exception exception)
			{
				SmsUtils.logDebug(exception);
			}
		}

		return false;
	}

	public SmsProfile getCurrentProfile()
	{
		// Lazily restores the saved selection; if no load has run, the result stays null.
		if (currentProfile == null)
		{
			setCurrentProfileByKey(SmsUtils.getStringPref("PREFERENCES_SELECTED_PROFILE"));
		}
		return currentProfile;
	}

	public ArrayList getProfileList()
	{
		if (profilesByName == null)
		{
			SmsUtils.logDebug("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
			return null;
		}
		ArrayList arraylist = new ArrayList();
		Set set = profilesByName.keySet();
		// Indexes the key set's array from last to first, so profiles come in the reverse of the
		// map's iteration order.
		for (int i = set.size() - 1; i >= 0; i--)
		{
			arraylist.add(profilesByName.get(set.toArray()[i]));
		}

		return arraylist;
	}

	public String[] getPropertyValues(int property, int subProperty)
	{
		if (profilesByName == null)
		{
			SmsUtils.logDebug("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
			return null;
		}
		Iterator iterator = profilesByName.keySet().iterator();
		Vector vector = new Vector();
		// Adds one entry per profile, duplicates and nulls included; subProperty picks the field
		// within slots 2 and 14.
		for (; iterator.hasNext(); vector.add(((SmsProfile)profilesByName.get(iterator.next())).getPropertyValue(property, subProperty))) ;
		String result[] = new String[vector.size()];
		vector.copyInto(result);
		return result;
	}

	public boolean setCurrentProfileByKey(String uniqueKey)
	{
		if (profilesByName == null)
		{
			SmsUtils.logDebug("setCurrentProfile(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
			return true;
		}
		else
		{
			// An unknown key looks up null, so setCurrentProfile returns true and leaves the
			// current profile unchanged.
			return setCurrentProfile((SmsProfile)profilesByName.get(uniqueKey));
		}
	}

	public SmsProfile getProfile(String key)
	{
		// Must be called after a load; an unknown key returns null.
		return (SmsProfile)profilesByName.get(key);
	}

}
