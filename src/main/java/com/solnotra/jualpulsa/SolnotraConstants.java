/*
 * Holds the app-wide constants: two API base addresses read from JVM system properties with
 * built-in defaults, string keys shared by Bundle arguments, intents and preferences, and two int
 * request codes.
 */
package com.solnotra.jualpulsa;

public class SolnotraConstants {
    /**
     * Read once when the class initializes, so setting the property afterwards has no effect.
     */
    public final static String SOLNOTRA_SERVER = System.getProperty("solnotra.server", "https://server-one.example");
    public final static String SUPERLOCATION_SERVER = System.getProperty("superlocation.server", "https://server-two.example");

    public final static String ARG_YMCENTER = "arg_ymcenter";

    public final static String ARG_SMS = "arg_sms";

    /**
     * MAPS_REQUEST (1001) and EDIT_SUMMARY (1000) are distinct, so results tagged with them cannot
     * be confused.
     */
    public final static int MAPS_REQUEST = 1001;

    public final static String CONTACT_EMAIL = "contact_email";
    public final static String ARG_YMUSER = "ym_user";
    public final static String ARG_YMPWD = "ym_pwd";

    public final static String LAT = "lat";
    public final static String LNG = "lng";
    public final static String ADDRESS = "address";
    public final static String PARAM = "param";
    /**
     * PARENT_ID, SERVER_NAME, SERVER_PULSA_WEB and CMD are argument keys; RegActivity writes them,
     * and the receiving fragments must read the same names.
     */
    public final static String PARENT_ID = "parent_id";
    public final static String SERVER_NAME = "server_name";
    public final static String SERVER_PULSA_WEB = "server_pulsa_web";
    public final static String CMD = "command";
    public final static String TITLE = "title";
    public final static int EDIT_SUMMARY = 1000;
    public final static String EDIT_TEXT = "edit_text";
    public final static String PREFS_HISTORY = "history";
    public final static String JUAL_PULSA_PREFS_FIRSTTIME = "firsttime4";
    public final static String JUAL_PULSA_PREFS_DISCLAIMER = "disclaimer";
    public final static String PREFS_NICKNAME = "nickname";
    public final static String PREFS_EMAIL = "email";
    public final static String JUAL_PULSA_NUM_OF_REQUEST = "num_of_request";
    public final static String PREFS_IS_RATED = "is_rated";
    public final static String PREFS_EMAIL_SERVER_SET = "email_server_set";
    /**
     * RegActivity uses this as the Bundle key for the server id it passes to the next fragment.
     */
    public final static String PREFS_SERVER_ID = "server_id";
}
