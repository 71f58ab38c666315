/*
 * Holds fixed compile-time switches, endpoint addresses, timeouts and limits for the SMS purchase
 * flow, as constants that implementing or referring code reads directly.
 */
package app.core;

public interface SmsConfig {
   boolean AUTO_BUY_ENABLED = false;
   boolean SMS_RETRY_ENABLED = false;
   boolean USE_WIFI_FIRST = true;
   boolean USE_3G_FIRST = true;
   boolean SKIP_CONFIRMATION = false;
   String BUY_FULL_URL = "http://shop.example/buyfull/?sap=true";
   String BUY_FULL_BACKUP_URL = "http://shop.example/buyfull/?sap=true";
   boolean SHOW_BUY_SCREEN = true;
   boolean SHOW_LEGAL_TEXT = true;
   String SERVER_URL = "http://server.example/ping";
   /**
    * The connect, read and SMS wait values are in milliseconds, so the network timeouts are three
    * seconds each and the SMS wait is two minutes.
    */
   int CONNECT_TIMEOUT_MS = 3000;
   int READ_TIMEOUT_MS = 3000;
   int SMS_WAIT_MS = 120000;
   boolean ALLOW_TRIAL = false;
   int SEED_VALUE = 12345;
   boolean FULL_GAME_ONLY = false;
   boolean SHOW_PRICE = false;
   boolean SHOW_TAXES = false;
   boolean SHOW_ALIAS = false;
   boolean SHOW_LANGUAGE_MENU = false;
   boolean SHOW_GAME_LIST = false;
   int MAX_ATTEMPTS = 20;
   boolean LOG_TRAFFIC = false;
   /**
    * The profile and language defaults are null, so readers must handle the absence of a preset
    * value.
    */
   String DEFAULT_PROFILE = null;
   String DEFAULT_LANGUAGE = null;
}
