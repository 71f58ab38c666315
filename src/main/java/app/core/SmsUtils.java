/*
 * Static helpers for an SMS purchase flow: they read and write one private SharedPreferences file,
 * parse a carrier profile XML into an SmsProfile, and pack fields into a binary string of 6-bit
 * operation codes followed by fixed or length-prefixed payloads. They also check incoming SMS text
 * against a stored server number and unlock code, and report network state. Every preference,
 * asset and resource helper goes through the static appContext, so setContext must run before any
 * of them. parseProfileNode also writes shared counters on SmsMenuController and the CarrierInfo
 * singleton while it fills the profile.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import com.solsatra.android.LATAM.BK34.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds no instance state; all shared state lives in static fields such as appContext, RANDOM and
 * the variable-length bit counts.
 */
public class SmsUtils {

   private static final String TAG = "IAP-SMSUtils";
   private static final String XML_COUNTRY = "country";
   private static final String XML_MCC = "mcc";
   private static final String XML_CARRIER = "carrier";
   private static final String XML_TYPE = "type";
   private static final String XML_LANGUAGES = "languages";
   private static final String XML_LANGUAGE = "language";
   private static final String XML_CURRENCY = "currency";
   private static final String XML_DELIVERY_TYPE = "delivery-type";
   private static final String XML_TAXES = "taxes";
   private static final String XML_BILL_TYPE = "bill_type";
   private static final String XML_SMS_PRICE = "sms_price";
   private static final String XML_SMS_COUNT = "sms_count";
   private static final String XML_GAME_PRICE = "game_price";
   private static final String XML_ALIAS = "alias";
   private static final String XML_SERVER_NUMBER = "server_number";
   private static final String XML_BUYSCREEN = "buyscreen";
   private static final String XML_GLCLUB_BUYSCREEN = "glclub_buyscreen";
   private static final String XML_GLCLUB_LEGAL = "glclub_legal";
   private static final String XML_ID = "id";
   private static final String XML_NAME = "name";
   private static final String XML_VALUE = "value";
   public static final String PREFS_NAME = "SMSWrapperPreferences";
   public static final String PREF_SELECTED_PROFILE = "PREFERENCES_SELECTED_PROFILE";
   public static final String PREF_UNIQUE_NUMBER = "PREFERENCES_UNIQUE_NUMBER";
   public static final String PREF_GAME_UNLOCKED = "PREFERENCES_GAME_UNLOCKED";
   public static final String PREF_DEMO_STARTED = "PREFERENCES_DEMO_STARTED";
   public static final boolean DEBUG_ENABLED = false;
   public static final boolean TEST_MODE = false;
   public static final boolean FORCE_OFFLINE = false;
   private static final String XML_PROFILE = "profile";
   private static final String XML_PROFILE_NAME = "name";
   public static final String TYPE_CODE = "000101";
   public static final String IMEI_CODE = "000110";
   public static final String DOWNLOAD_CODE = "000111";
   public static final String FM_SMS_ID_CODE = "001000";
   public static final String RESERVED_CODE_1 = "001001";
   public static final String RESERVED_CODE_2 = "001010";
   public static final String RESERVED_CODE_3 = "001011";
   public static final String RESERVED_CODE_4 = "001100";
   public static final String RESERVED_CODE_5 = "001101";
   public static final String CONTENT_AMOUNT_CODE = "001110";
   public static final String SMSMO_COUNTER_CODE = "001111";
   public static final String CONTENT_ID_CODE = "010000";
   public static final String MEID_CODE = "010001";
   public static final String IMEI_VR_CODE = "010010";
   public static final String MEID_VR_CODE = "010011";
   public static final String MEID_36_VR_CODE = "010100";
   public static final int IGP_CODE_BITS = 21;
   public static final int GENERATED_CODE_BITS = 14;
   public static final int PLATFORM_ID_BITS = 15;
   public static final int PROFILE_ID_BITS = 14;
   public static final int LANGUAGE_ID_BITS = 11;
   public static final int TYPE_BITS = 6;
   public static final int IMEI_BITS = 50;
   public static final int DOWNLOAD_CODE_BITS = 57;
   public static final int FM_SMS_ID_BITS = 32;
   public static final int RESERVED_BITS_21 = 21;
   public static final String PREF_DEMO_APPLICATION_END = "PREFERENCES_DEMO_APPLICATION_END";
   public static final String PREF_DEMO_ATTEMPTS = "PREFERENCES_DEMO_ATTEMPTS";
   public static final String PREF_CURRENT_LAYOUT = "PREFERENCES_CURRENT_LAYOUT";
   public static final String PREF_SMS_WAS_SENT = "PREFERENCES_SMS_WAS_SENT";
   public static final String PREF_SELECTED_LANGUAGE = "PREFERENCES_SELECTED_LANGUAGE";
   public static final String PREF_BILL_TYPE = "PREFERENCES_BILL_TYPE";
   public static final String PREF_BUY_TIME = "PREFERENCES_BUY_TIME";
   public static final String PREF_SEVER_NUMBER = "PREFERENCES_SEVER_NUMBER";
   public static final String PREF_BUY_GAME1 = "PREFERENCES_BUY_GAME1";
   public static final String PREF_BUY_GAME2 = "PREFERENCES_BUY_GAME2";
   public static final String PREF_BUY_GAME3 = "PREFERENCES_BUY_GAME3";
   public static final String PREF_BILL_TYPE_GAME1 = "PREFERENCES_BILL_TYPE_GAME1";
   public static final String PREF_BILL_TYPE_GAME2 = "PREFERENCES_BILL_TYPE_GAME2";
   public static final String PREF_BILL_TYPE_GAME3 = "PREFERENCES_BILL_TYPE_GAME3";
   public static final String PREF_IS_FULLGAME = "PREFERENCES_IS_FULLGAME";
   public static final String SMS_PREFIX_CODE = "100000";
   public static final String PREFIX_00 = "00";
   public static final String PREFIX_01 = "01";
   public static final String IGP_CODE = "000000";
   public static final String GENERATED_CODE = "000001";
   public static final String PLATFORM_ID_CODE = "000010";
   public static final String PROFILE_ID_CODE = "000011";
   public static final String LANGUAGE_ID_CODE = "000100";
   public static final int SUBFIELD_BITS = 4;
   public static final int COUNTER_BITS = 32;
   public static final int FLAG_BITS = 15;
   public static final int CHECKSUM_BITS = 5;
   public static final int CONTENT_AMOUNT_BITS = 20;
   public static final int SMSMO_COUNTER_BITS = 12;
   public static final int CONTENT_ID_BITS = 16;
   public static final int MEID_BITS = 56;
   /**
    * These keys start empty and are public and mutable, so any caller can replace them at runtime.
    */
   public static String IGP_BUY_KEY = "";
   public static String IGP_BILL_TYPE_KEY = "";
   /**
    * Set only through setContext, and read by every preference, asset and resource helper below.
    */
   private static Context appContext = null;
   /**
    * Overwritten by each encodeField call for a variable-length id and never reset, so the value
    * always reflects the most recent such call.
    */
   public static int IMEI_VR_LENGTH = 0;
   public static int MEID_VR_LENGTH = 0;
   public static int RESERVED_LENGTH = 0;
   /**
    * One generator shared by randomInt and, through it, by the unique-number defaults.
    */
   private static final SecureRandom RANDOM = new SecureRandom();


   /**
    * The number must be non-empty because its first character is read. A leading '+' is dropped
    * before comparing, so "+12345" matches a stored "12345".
    */
   public static boolean validateServerNumber(String severNumber) {
      if(severNumber.substring(0, 1).equals("+")) {
         severNumber = severNumber.substring(1);
      }

      // An unset preference yields "", which a non-empty number never equals.
      String numb = getStringPref("PREFERENCES_SEVER_NUMBER");
      logDebug("***** validateServer: severNumber: " + severNumber);
      logDebug("***** PREFERENCES_SEVER_NUMBER: " + numb);
      return severNumber.equals(numb);
   }

   // The expected unlock code is the stored unique number XOR 0xd0a4.
   public static boolean validateUnlockCode(String message) {
      logDebug("***** validateUnlockCode : message: " + message);
      // For a stored number 1234, the code is 53412 ^ 1234 = 54390. If no number is stored,
      // getUniqueNumberPref returns a fresh random default, so the expected code can differ
      // between calls.
      String code = Integer.toString(53412 ^ getUniqueNumberPref("PREFERENCES_UNIQUE_NUMBER"));
      int index = -1;
      boolean isValid = false;

      try {
         // A null message, or one shorter than the code, leaves index at -1 and fails the check.
         if(message != null && message.length() >= code.length()) {
            // The code may sit anywhere in the message, so "CODE 54390 OK" passes for the example
            // above.
            index = message.indexOf(code, 0);
         }

         if(index >= 0 && index < message.length()) {
            isValid = true;
         } else {
            isValid = false;
         }
      } catch (Exception e) {
         return isValid;
      }

      logDebug("***** validateUnlockCode : message: " + code);
      logDebug("***** validateUnlockCode : isValid: " + isValid);
      logDebug("***** validateUnlockCode : getStartCodeIndex: " + index);
      return isValid;
   }

   /**
    * The buffer is sized from the file length, and the bytes are decoded with the platform default
    * charset. Any failure is logged and returns null.
    */
   public static String readFileText(String _filePath) {
      String _text = null;

      try {
         File file = new File(_filePath);
         byte[] buffer = new byte[(int)file.length()];
         FileInputStream fis = new FileInputStream(file);
         fis.read(buffer);
         fis.close();
         _text = new String(buffer);
      } catch (Exception e) {
         Log.error(e);
      }

      return _text;
   }

   // Converts a string of '0'/'1' characters into bytes, 8 characters per byte.
   public static byte[] binaryStringToBytes(String binary) {
      // Integer division drops a trailing partial group, so a 10-character input yields one byte
      // and the last two characters are ignored.
      int byteCount = binary.length() / 8;
      byte[] bytes = new byte[byteCount];
      int index = 0;

      for(int i = 0; i < byteCount; ++i) {
         logDebug("Input byte:        " + binary.substring(index * 8, index * 8 + 8));
         // Each group is parsed as an unsigned 0–255 value and narrowed to a signed byte, so
         // "01000001" becomes 65 and "11111111" becomes -1.
         bytes[index] = (byte)(Integer.parseInt(binary.substring(index * 8, index * 8 + 8), 2) & 255);
         ++index;
      }

      return bytes;
   }

   /**
    * Character.isDigit also accepts non-ASCII digits. The final length check makes an empty string
    * return false.
    */
   public static boolean isNumeric(String text) {
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         if(!Character.isDigit(text.charAt(i))) {
            return false;
         }
      }

      return length > 0;
   }

   public static boolean isHexString(String text) {
      // The pattern needs at least one character, so an empty string is not hex.
      return text.matches("^[\\da-fA-F]+$");
   }

   // Picks the field code for a device id: decimal ids are IMEIs, hex ids are MEIDs.
   public static String getDeviceIdType(String deviceId) {
      // The decimal test runs first, so 14 decimal digits give the variable IMEI code rather than
      // the MEID code. Text with letters beyond 'f' falls through to the MEID_36_VR code. Null or
      // empty input returns null.
      String type;
      if(deviceId != null && deviceId.length() > 0) {
         if(isNumeric(deviceId)) {
            if(deviceId.length() == 15) {
               logDebug("IMEI_15");
               type = "000110";
            } else {
               logDebug("IMEI_VR");
               type = "010010";
            }
         } else if(isHexString(deviceId)) {
            if(deviceId.length() == 14) {
               logDebug("MEID_14");
               type = "010001";
            } else {
               logDebug("MEID_VR");
               type = "010011";
            }
         } else {
            logDebug("MEID_36_VR");
            type = "010100";
         }
      } else {
         type = null;
      }

      return type;
   }

   /**
    * Walks the profile's element children and stores each known one under a fixed property index:
    * 2 country, 4 currency, 5 taxes, 6 delivery type, 7 bill type, 8 SMS price, 9 SMS count, 10
    * game price, 11 alias, 12 server number, 13 type, 14 languages. Unknown elements are ignored.
    * Most branches read getFirstChild directly, so those elements must carry text.
    */
   private static void parseProfileNode(SmsProfile profile, Node profileNode) {
      NodeList profileProperties = profileNode.getChildNodes();

      for(int j = 0; j < profileProperties.getLength(); ++j) {
         Node property = profileProperties.item(j);
         if(property.getNodeType() == Node.ELEMENT_NODE) {
            if(property.getNodeName().equals("country")) {
               String output = property.getFirstChild().getNodeValue();
               String code = null;
               String name = null;
               String mcc = null;
               // Country text is expected as "Name(mcc:CC...)". For "Spain(214:ES)", name is
               // "Spain", mcc is "214" and code is "ES", since exactly two characters after the
               // colon are taken. Without '(' only the name is set and mcc and code stay null.
               int openParenPos = output.indexOf('(');
               if(openParenPos != -1) {
                  int colonPos = output.indexOf(':', openParenPos);
                  name = output.substring(0, openParenPos);
                  mcc = output.substring(openParenPos + 1, colonPos);
                  code = output.substring(colonPos + 1, colonPos + 3);
               } else {
                  name = output;
               }

               String[] countryInfo = new String[]{name, mcc, code};
               profile.setProperty(2, countryInfo);
               // Only an exact match on this whole country string bumps the shared counter. Each
               // parsed profile can add one more.
               if(output.equals("Turkey(90:TR)")) {
                  SmsMenuController.matchedCarrierCount++;
               }
            } else if(property.getNodeName().equals("delivery-type")) {
               // Delivery type "WAP" bumps a shared counter on the menu controller before the
               // value is stored.
               if(property.getFirstChild().getNodeValue().equals("WAP")) {
                  SmsMenuController.operatorFlag++;
               }

               profile.setProperty(6, property.getFirstChild().getNodeValue());
            } else if(property.getNodeName().equals("languages")) {
               NodeList languageNodes = ((Element)property).getChildNodes();
               String languageValue = "";
               String languageName = "";
               String buyScreen = "";
               String clubBuyScreen = "";
               String clubLegal = "";

               // Each child overwrites the matching local variable, so when several language or
               // screen elements appear, only the last of each kind is kept.
               for(int i = 0; i < languageNodes.getLength(); ++i) {
                  Node language = languageNodes.item(i);
                  if(language.getNodeType() == Node.ELEMENT_NODE) {
                     if(language.getNodeName().equals("language")) {
                        languageValue = ((Element)language).getAttribute("value");
                        languageName = language.getFirstChild().getNodeValue();
                     } else if(language.getNodeName().equals("buyscreen")) {
                        if(language.hasChildNodes()) {
                           buyScreen = language.getFirstChild().getNodeValue();
                        }
                     } else if(language.getNodeName().equals("glclub_buyscreen")) {
                        if(language.hasChildNodes()) {
                           clubBuyScreen = language.getFirstChild().getNodeValue();
                        }
                     } else if(language.getNodeName().equals("glclub_legal") && language.hasChildNodes()) {
                        clubLegal = language.getFirstChild().getNodeValue();
                     }
                  }
               }

               // Slot 3 of the language array is always an empty string. Missing screen elements
               // leave their slots as "".
               String[] languageInfo = new String[]{languageValue, languageName, buyScreen, "", clubBuyScreen, clubLegal};
               profile.setProperty(14, languageInfo);
            } else if(property.getNodeName().equals("carrier")) {
               if(property.hasChildNodes()) {
                  Element carrierElement = (Element)property;
                  // Carrier data goes to the CarrierInfo singleton, not to the profile, so a later
                  // carrier element replaces an earlier one.
                  CarrierInfo.getInstance().setName(carrierElement.getAttribute("name"));
                  ArrayList mncList = new ArrayList();
                  String mncText = "";

                  try {
                     // A missing mnc element or an empty one leaves mncText as "".
                     mncText = carrierElement.getElementsByTagName("mnc").item(0).getFirstChild().getNodeValue();
                  } catch (Exception e) {
                  }

                  // The split is on a literal '|', so "01|02|07" gives three entries. Empty text
                  // yields a single empty entry.
                  String[] mncs = mncText.split("\\|");

                  for(int i = 0; i < mncs.length; ++i) {
                     mncList.add(mncs[i]);
                  }

                  CarrierInfo.getInstance().setMncList(mncList);
               }
            } else if(property.getNodeName().equals("currency")) {
               profile.setProperty(4, property.getFirstChild().getNodeValue());
            } else if(property.getNodeName().equals("type")) {
               profile.setProperty(13, property.getFirstChild().getNodeValue());
            } else if(property.getNodeName().equals("taxes")) {
               profile.setProperty(5, property.getFirstChild().getNodeValue());
            } else if(property.getNodeName().equals("bill_type")) {
               // An empty bill_type element stores "" instead of reading a child that does not
               // exist.
               if(property.hasChildNodes()) {
                  profile.setProperty(7, property.getFirstChild().getNodeValue());
               } else {
                  profile.setProperty(7, "");
               }
            } else if(property.getNodeName().equals("sms_price")) {
               profile.setProperty(8, property.getFirstChild().getNodeValue());
            } else if(property.getNodeName().equals("sms_count")) {
               profile.setProperty(9, property.getFirstChild().getNodeValue());
            } else if(property.getNodeName().equals("game_price")) {
               profile.setProperty(10, property.getFirstChild().getNodeValue());
            } else if(property.getNodeName().equals("alias")) {
               if(property.hasChildNodes()) {
                  profile.setProperty(11, property.getFirstChild().getNodeValue());
               } else {
                  profile.setProperty(11, "");
               }
            } else if(property.getNodeName().equals("server_number")) {
               // A server_number element without text stores "" because the failed child read is
               // caught.
               try {
                  profile.setProperty(12, property.getFirstChild().getNodeValue());
               } catch (Exception e) {
                  profile.setProperty(12, "");
               }
            }
         }
      }

   }

   /**
    * Debug output is discarded, so every logDebug call in this class has no effect.
    */
   public static void logDebug(Object message) {}

   public static void init(Context context, String gameVersion) {}

   /**
    * Preferences come from one private file (mode 0). appContext must already be set, since it is
    * dereferenced here without a check.
    */
   public static int getIntPref(String name, int defaultValue) {
      SharedPreferences settings = appContext.getSharedPreferences("SMSWrapperPreferences", 0);
      return settings.getInt(name, defaultValue);
   }

   public static long getLongPref(String name, long defaultValue) {
      SharedPreferences settings = appContext.getSharedPreferences("SMSWrapperPreferences", 0);
      return settings.getLong(name, defaultValue);
   }

   public static boolean getBooleanPref(String name, boolean defaultValue) {
      SharedPreferences settings = appContext.getSharedPreferences("SMSWrapperPreferences", 0);
      return settings.getBoolean(name, false);
   }

   /**
    * Elements that are null stay null in the result, and the result has the same length as the
    * input.
    */
   public static String[] toStringArray(Object[] array) {
      String[] strings = new String[array.length];

      for(int i = 0; i < strings.length; ++i) {
         if(array[i] != null) {
            strings[i] = array[i].toString();
         }
      }

      return strings;
   }

   /**
    * Zeros are prepended until the length reaches n, so ("101", 6) gives "000101". A string
    * already n or longer comes back unchanged.
    */
   public static String padLeft(String s, int n) {
      StringBuilder sb = new StringBuilder(s);

      for(int i = 0; s.length() + i < n; ++i) {
         sb.insert(0, "0");
      }

      return sb.toString();
   }

   /**
    * Removing the click listener makes the button ignore taps, in addition to the grey look.
    */
   public static void disableButton(Button button) {
      button.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.button_background_disabled));
      button.setTextColor(Color.GRAY);
      button.setOnClickListener(null);
   }

   public static boolean isUsing3G() {
      // A device with no mobile radio has no network info of type 0.
      NetworkInfo mobile = ((ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      // Only a mobile link that is actually connected counts, not one that is merely available.
      boolean result = mobile != null && mobile.isConnected();
      Log.info("IAP-SMSUtils", "Using3G: " + result);
      return result;
   }

   public static boolean isUsingWifi() {
      boolean result = ((ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
      Log.info("IAP-SMSUtils", "UsingWIFI: " + result);
      return result;
   }

   /**
    * Returns the first line of the raw resource "serialkey", decoded as UTF-8. A missing resource,
    * an empty file or any read error gives "".
    */
   public static String readSerialKey() {
      String output = "";

      try {
         int resId = getContext().getResources().getIdentifier("serialkey", "raw", getContext().getPackageName());
         InputStream in_s = getContext().getResources().openRawResource(resId);
         BufferedReader r = new BufferedReader(new InputStreamReader(in_s, Charset.forName("UTF-8")));
         output = r.readLine();
         if(output == null) {
            output = "";
         }

         in_s.close();
         r.close();
      } catch (Exception e) {
         output = "";
      }

      return output;
   }

   /**
    * Unlike getStringPref, this reads any named preferences file through getContext. A missing key
    * returns "".
    */
   public static String getStringPrefFrom(String name, String preferencesName) {
      SharedPreferences settings = getContext().getSharedPreferences(preferencesName, 0);
      return settings.getString(name, "");
   }

   /**
    * Parent directories and the file are created if absent, and errors in that step are ignored.
    * The write then replaces the file's content using the default charset. Only a failure during
    * writing returns false.
    */
   public static boolean writeFile(String fName, String data) {
      try {
         Log.info("GameInstaller", "WriteFile(), File = " + fName);
         File file = new File(fName);
         if(!file.exists()) {
            File out_s = new File(file.getParent());
            out_s.mkdirs();
            file.createNewFile();
         }
      } catch (Exception e) {
      }

      try {
         FileOutputStream stream = new FileOutputStream(fName);
         OutputStreamWriter out = new OutputStreamWriter(stream);
         out.append(data);
         out.flush();
         out.close();
         stream.close();
      } catch (Exception e) {
         Log.error(e);
         return false;
      }

      return true;
   }

   /**
    * The buffer is sized from available(), which for an opened asset normally covers the whole
    * stream. A missing asset or failed read leaves data null, so the method returns null instead
    * of an array. The separator is a regular expression, so "a;b;c" with ";" gives three parts.
    */
   public static String[] readAssetSplit(String assetPath, String encoding, String separator) {
      InputStream in_s = getResourceAsStream(assetPath);
      String data = null;

      try {
         byte[] buffer = new byte[in_s.available()];
         in_s.read(buffer);
         data = new String(buffer, encoding);
         in_s.close();
      } catch (Exception e) {
         logDebug(e);
      }

      return data != null?data.split(separator):null;
   }

   /**
    * The result lies between min and max inclusive, since nextDouble is below 1. For 1111..9999, a
    * draw of 0.5 gives 0.5 * 8889 + 1111 = 5555.5, truncated to 5555.
    */
   public static int randomInt(int min, int max) {
      double doubleRand = RANDOM.nextDouble();
      return (int)(doubleRand * (double)(max - min + 1) + (double)min);
   }

   // Encodes a field as its 6-bit operation code followed by the value in binary, left-padded with zeros.
   public static String encodeField(String fieldName, String fieldData) {
      StringBuilder binaryData = new StringBuilder();
      String paramName = "";
      int binaryLength = 0;

      try {
         if(fieldName == "000000") {
            // Data is read in base 36, so "Z" becomes 35, binary "100011", and is then padded to
            // 21 bits.
            binaryData.append(Long.toBinaryString(Long.parseLong(fieldData, 36)));
            paramName = "IGP_CODE";
            binaryLength = 21;
         } else if(fieldName == "000001") {
            String tmp = Integer.toBinaryString(Integer.parseInt(fieldData));
            logDebug("tmp=" + tmp);
            binaryData.append(tmp);
            paramName = "GENERATED_CODE";
            binaryLength = 14;
         } else {
            String value;
            String lengthBits;
            int valueLength;
            if(fieldName == "000010") {
               binaryData.append(Integer.toBinaryString(Integer.parseInt(fieldData)));
               paramName = "PLATFORM_ID";
               binaryLength = 15;
            } else if(fieldName == "000011") {
               binaryData.append(Integer.toBinaryString(Integer.parseInt(fieldData)));
               paramName = "PROFILE_ID";
               binaryLength = 14;
            } else if(fieldName == "000100") {
               binaryData.append(Long.toBinaryString(Long.parseLong(fieldData, 36)));
               paramName = "LANGUAGE_ID";
               binaryLength = 11;
            } else if(fieldName == "000101") {
               binaryData.append(Integer.toBinaryString(Integer.parseInt(fieldData)));
               paramName = "TYPE";
               binaryLength = 6;
            } else if(fieldName == "000110") {
               binaryData.append(Long.toBinaryString(Long.parseLong(fieldData)));
               paramName = "IMEI";
               binaryLength = 50;
            } else if(fieldName == "010001") {
               binaryData.append(Long.toBinaryString(Long.parseLong(fieldData, 16)));
               paramName = "MEID";
               binaryLength = 56;
            } else if(fieldName == "010010") {
               // Variable-length ids are laid out as 7 bits of value-bit count, 6 bits of
               // character count, then the value. For "12345", the value is the 14 bits
               // "11000000111001" and the counts are "0001110" and "000101", so the total is 27
               // bits.
               value = Long.toBinaryString(Long.parseLong(fieldData));
               lengthBits = Integer.toBinaryString(fieldData.length());
               lengthBits = padLeft(lengthBits, 6);
               valueLength = value.length();
               String valueLengthBits = Integer.toBinaryString(valueLength);
               valueLengthBits = padLeft(valueLengthBits, 7);
               binaryData.append(valueLengthBits + lengthBits + value);
               IMEI_VR_LENGTH = valueLengthBits.length() + lengthBits.length() + valueLength;
               paramName = "IMEI_VR";
               binaryLength = IMEI_VR_LENGTH;
            } else if(fieldName == "010011") {
               // The same layout is used, but the id is read as hexadecimal.
               value = Long.toBinaryString(Long.parseLong(fieldData, 16));
               lengthBits = Integer.toBinaryString(fieldData.length());
               lengthBits = padLeft(lengthBits, 6);
               valueLength = value.length();
               String valueLengthBits = Integer.toBinaryString(valueLength);
               valueLengthBits = padLeft(valueLengthBits, 7);
               binaryData.append(valueLengthBits + lengthBits + value);
               MEID_VR_LENGTH = valueLengthBits.length() + lengthBits.length() + valueLength;
               paramName = "MEID_VR";
               binaryLength = MEID_VR_LENGTH;
            } else if(fieldName == "010100") {
               // Here the id is parsed in base 32, and the length is stored in MEID_VR_LENGTH,
               // which this branch shares with the hex MEID branch.
               value = Long.toBinaryString(Long.parseLong(fieldData, 32));
               lengthBits = Integer.toBinaryString(fieldData.length());
               lengthBits = padLeft(lengthBits, 6);
               valueLength = value.length();
               String valueLengthBits = Integer.toBinaryString(valueLength);
               valueLengthBits = padLeft(valueLengthBits, 7);
               binaryData.append(valueLengthBits + lengthBits + value);
               MEID_VR_LENGTH = valueLengthBits.length() + lengthBits.length() + valueLength;
               paramName = "MEID_36_VR";
               binaryLength = MEID_VR_LENGTH;
            } else if(fieldName == "000111") {
               binaryData.append(Long.toBinaryString(Long.parseLong(fieldData, 36)));
               paramName = "DOWNLOAD_CODE";
               binaryLength = 57;
            } else if(fieldName == "001000") {
               binaryData.append(Integer.toBinaryString(Integer.parseInt(fieldData)));
               paramName = "FM_SMS_ID";
               binaryLength = 32;
            } else if(fieldName == "001001") {
               binaryData.append(Long.toBinaryString(Long.parseLong(fieldData, 36)));
               binaryLength = 21;
            } else if(fieldName == "001010") {
               binaryData.append(Integer.toBinaryString(Integer.parseInt(fieldData)));
               binaryLength = 4;
            } else if(fieldName == "001011") {
               binaryData.append(Long.toBinaryString(Long.parseLong(fieldData)));
               binaryLength = 32;
            } else if(fieldName == "001100") {
               binaryData.append(Long.toBinaryString(Long.parseLong(fieldData)));
               binaryLength = 15;
            } else if(fieldName == "010000") {
               binaryData.append(Long.toBinaryString(Long.parseLong(fieldData)));
               paramName = "CONTENT_ID";
               binaryLength = 16;
            } else if(fieldName == "001110") {
               binaryData.append(Long.toBinaryString(Long.parseLong(fieldData)));
               paramName = "CONTENT_AMOUNT";
               binaryLength = 20;
            } else if(fieldName == "001111") {
               binaryData.append(Long.toBinaryString(Long.parseLong(fieldData)));
               paramName = "SMSMO_COUNTER";
               binaryLength = 12;
            } else {
               // An unknown code keeps binaryLength 0, so the output is the bare code with no
               // payload.
               logDebug("Operation not found " + fieldName);
            }
         }
      } catch (Exception e) {
         // On a parse error, binaryLength becomes 0, so nothing is padded and the result is the
         // code followed by whatever was appended before the failure.
         binaryLength = 0;
         logDebug("Error with operation " + paramName + " data=" + fieldData + "binary ");
      }

      // Values shorter than the field are left-padded with zeros. Longer values are not cut, so
      // the output can exceed the declared width.
      int padCount = binaryLength - binaryData.length();
      if(binaryData.length() < binaryLength) {
         logDebug("binaryData " + binaryData.length() + " - " + binaryLength);

         for(int i = 0; i < padCount; ++i) {
            binaryData.insert(0, "0");
         }
      }

      if(binaryData.length() != binaryLength) {
         logDebug(paramName + "length are not equal");
      }

      // The 6-bit field code is prefixed last, after padding, so it is never counted toward the
      // payload width.
      binaryData.insert(0, fieldName);
      logDebug("[" + paramName + "|" + binaryLength + "|" + padCount + "] : " + fieldData);
      logDebug(binaryData.toString());
      return binaryData.toString();
   }

   /**
    * Only String, Integer, Long and Boolean values are written. Other types are skipped, but
    * commit still runs. commit writes synchronously, and its result is ignored.
    */
   public static void putPref(String name, Object value) {
      SharedPreferences settings = appContext.getSharedPreferences("SMSWrapperPreferences", 0);
      SharedPreferences.Editor editor = settings.edit();
      if(value instanceof String) {
         editor.putString(name, (String)value);
      } else if(value instanceof Integer) {
         editor.putInt(name, (Integer)value);
      } else if(value instanceof Long) {
         editor.putLong(name, (Long)value);
      } else if(value instanceof Boolean) {
         editor.putBoolean(name, (Boolean)value);
      }

      editor.commit();
   }

   /**
    * If setContext has not run, this only logs and returns null, so callers fail later when they
    * use the context.
    */
   public static Context getContext() {
      if(appContext == null) {
         logDebug("getContext(): currentContext is null! Have you called setContext() first?");
      }

      return appContext;
   }

   /**
    * Opens a file from the app's assets. The caller must close the stream, and an IOException
    * returns null.
    */
   public static InputStream getResourceAsStream(String resourcePath) {
      AssetManager am = appContext.getAssets();

      InputStream is;
      try {
         is = am.open(resourcePath);
      } catch (IOException e) {
         logDebug(e);
         is = null;
      }

      return is;
   }

   public static void reset() {}

   public static void setContext(Context ctx) {
      appContext = ctx;
   }

   /**
    * Parses the XML and builds an SmsProfile from each profile element's id attribute. Only the
    * last one is returned, so in a document with several profiles the earlier ones are dropped. A
    * document without profile elements, or any parse error, returns null.
    */
   public static SmsProfile parseProfileXml(String xmlData) {
      SmsProfile currentProfile = null;
      byte[] buffer_ = xmlData.getBytes();
      ByteArrayInputStream inStream = new ByteArrayInputStream(buffer_);
      Log.info("SMSUtils.parseXmlProfile", "input: " + xmlData);
      if(xmlData != null) {
         try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep external entities out of the parsed profile; parsers without these features are used as they are.
            try {
               factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
               factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            Document doc = db.parse(inStream);
            // Normalizing merges adjacent text nodes, so getFirstChild in parseProfileNode sees
            // each element's whole text.
            doc.getDocumentElement().normalize();
            NodeList profileElements = doc.getElementsByTagName("profile");

            for(int s = 0; s < profileElements.getLength(); ++s) {
               Node fstNode = profileElements.item(s);
               Element fstElmnt = (Element)profileElements.item(s);
               currentProfile = new SmsProfile(fstElmnt.getAttribute("id"));
               if(fstNode.getNodeType() == Node.ELEMENT_NODE) {
                  parseProfileNode(currentProfile, fstNode);
               }
            }
         } catch (ParserConfigurationException e) {
            e.printStackTrace();
         } catch (SAXException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      return currentProfile;
   }

   /**
    * A missing key returns "", which validateServerNumber relies on so that an unset number never
    * matches.
    */
   public static String getStringPref(String name) {
      SharedPreferences settings = appContext.getSharedPreferences("SMSWrapperPreferences", 0);
      return settings.getString(name, "");
   }

   /**
    * For the unique-number key, an unset value falls back to a random 1111–9999 default, which is
    * not stored here. Other keys fall back to -1.
    */
   public static int getUniqueNumberPref(String name) {
      return name == "PREFERENCES_UNIQUE_NUMBER"?getIntPref(name, randomInt(1111, 9999)):getIntPref(name, -1);
   }

   /**
    * This is the long counterpart of getUniqueNumberPref, with the same random default for the
    * unique-number key and -1 for other keys.
    */
   public static long getUniqueNumberLongPref(String name) {
      return name == "PREFERENCES_UNIQUE_NUMBER"?getLongPref(name, (long)randomInt(1111, 9999)):getLongPref(name, -1L);
   }

   /**
    * Returns the stored boolean, or false when the key is unset.
    */
   public static boolean isPrefEnabled(String name) {
      return getBooleanPref(name, false);
   }
}
