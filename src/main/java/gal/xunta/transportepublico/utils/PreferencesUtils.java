/*
 * Stores small pieces of user state in Android SharedPreferences taken from the application
 * context, with a static getter and setter for each setting. Most settings live in the
 * "USER-PREFERENCES" file. The API token and the last message id live in a separate file, reached
 * through the generic save, get, saveLong and getLong helpers, so clearPreferences leaves them in
 * place. Setters mostly use commit, which writes before returning, while the two warning setters
 * use apply, which writes in the background. Each getter supplies its own default when a key is
 * absent.
 */
package gal.xunta.transportepublico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;
import gal.xunta.transportepublico.model.Card;

import java.lang.reflect.Type;
import java.util.List;

/**
 * this class administrates the diferent preference files used in the app
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PreferencesUtils {

    public static final String PROPERTY_PUSH_DATA = "PUSH-DATA";
    private static final String PROPERTY_APP_VERSION = "appVersion";


    /**
     * Saves the user auth token
     *
     * @param token
     */
    public static final void saveToken(String token) {
        // Every method opens the preference file again by name; Android returns the same cached
        // instance for a given name within the process, so these repeated lookups all see the same
        // values.
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("USER-AUTH", token);
        // Passing a null token to putString removes the key, so getToken then reports that no
        // token exists; the boolean that commit returns is ignored.
        editor.commit();
    }

    /**
     * Retrieves the user auth token
     */
    public static final String getToken() {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        // Logs only whether a token is present, never its value.
        Log.d("AUTH TOKEN", sharedPref.getString("USER-AUTH", null) == null ? "No hay token" :
                "Hay token");

        // Null when no token has been saved, or after clearPreferences.
        return sharedPref.getString("USER-AUTH", null);
    }

    /**
     * Saves the user cards list
     *
     * @param cards
     */
    public static final void saveCards(String cards) {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The whole card list is kept as one JSON string, which getAliasByNumber later parses as a
        // list of Card.
        editor.putString("USER-CARDS", cards);
        editor.commit();
    }

    /**
     * Returns the saved user cards list
     */
    public static final String getCards() {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        return sharedPref.getString("USER-CARDS", null);
    }

    /**
     * Returns the alias name of a card by its number
     */
    public static final String getAliasByNumber(String number) {
        String json = getCards();
        if (json != null) {
            // The anonymous TypeToken subclass captures the generic List<Card> type, so Gson
            // builds Card objects rather than generic maps.
            Type listType = new TypeToken<List<Card>>() {
            }.getType();
            List<Card> cards = new Gson().fromJson(json, listType);
            // Linear scan in which the first match wins: if two stored cards are both numbered
            // 123, with aliases Home and then Work, the result is Home.
            for (Card card : cards) {
                if (card.getNumber().equals(number)) {
                    return card.getAlias();
                }
            }
        }
        // Null both when no card list is stored and when no card has the given number.
        return null;
    }

    public static String getLanguage() {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        // "gl" is the default until changeLanguage stores another code, and again after
        // clearPreferences.
        return sharedPref.getString("lang", "gl");
    }

    public static void changeLanguage(String lang) {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("lang_change", false);
        editor.putString("lang", lang);
        editor.commit();
        // The flag is committed after the language itself, so a caller that sees it set already
        // finds the new language stored.
        markLanguageChanged(true);
    }

    // Reads false when the key is absent; once changeLanguage sets it, it stays true until
    // markLanguageChanged(false) is called.
    public static final boolean languageChanged() {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("lang_is_changed", false);
    }

    public static final void markLanguageChanged(boolean changed) {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("lang_is_changed", changed);
        editor.commit();
    }

    /**
     * Returns whether the app help must be shown
     */
    public static final boolean showHelp() {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        // Defaults to true, so help is shown until setHelpViewed stores false.
        return sharedPref.getBoolean("SHOW-_HELP", true);
    }

    /**
     * Mark the app help as viewed.
     */
    public static final void setHelpViewed() {

        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("SHOW-_HELP", false);
        editor.commit();

    }

    /**
     * Returns whether the cards must be reloaded
     */
    public static final boolean realoadCards() {

        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        // False when the flag has never been stored.
        return sharedPref.getBoolean("RELOAD-CARDS", false);

    }

    public static final void setReloadCards(boolean reload) {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("RELOAD-CARDS", reload);
        editor.commit();
    }

    /**
     * Removes all the saved data/preferences of the user
     */
    public static void clearPreferences() {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        // Wipes every key in USER-PREFERENCES, including the token, cards, language and flags, but
        // not the separate file that holds the API token and the last message id.
        sharedPref.edit().clear().commit();
        // Runs after the clear so the help flag is stored as viewed; without it, showHelp would
        // read its default of true again and the help would reappear.
        PreferencesUtils.setHelpViewed();
    }

    /**
     * Mark if the realtime schedule pilot warning must be showed.
     */
    public static void setShowRealTimeSchedulePilotWarning(boolean show) {

        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("SHOW_REAL_TIME_SCHEDULE_PILOT_WARNING", show);
        // apply returns at once and writes to disk in the background; the new value is visible in
        // memory to getShowRealTimeSchedulePilotWarning straight away.
        editor.apply();
    }

    /**
     * Return if realtime warning pilot must be showed
     */
    public static boolean getShowRealTimeSchedulePilotWarning() {

        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        // Defaults to true: the warning shows until false has been saved.
        return sharedPref.getBoolean("SHOW_REAL_TIME_SCHEDULE_PILOT_WARNING", true);
    }

    /**
     * Mark if line warning pilot must be showed
     *
     * @param show
     */
    public static void saveShowLineWarnings(boolean show) {


        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("SHOW_LINE_WARNINGS", show);
        editor.apply();

    }

    /**
     * Return if line warning pilot must be showed
     */
    public static boolean getShowLineWarnings() {

        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().
                getSharedPreferences("USER-PREFERENCES", Context.MODE_PRIVATE);
        // Defaults to true, like the real-time schedule warning.
        return sharedPref.getBoolean("SHOW_LINE_WARNINGS", true);
    }

    /**
     * sets if the pilot warnings must be showed
     *
     * @param show
     */
    public static void setShowWarnings(boolean show) {
        // Sets both warning flags to the same value in one call.
        setShowRealTimeSchedulePilotWarning(show);
        saveShowLineWarnings(show);
    }

    public static void saveApiToken(String token) {
        save("gal.xunta.transportepublico.PREFERENCE_FILE_KEY", "TOKEN", token);
    }

    public static String getApiToken() {
        String token = get("gal.xunta.transportepublico.PREFERENCE_FILE_KEY", "TOKEN");
        // Maps a missing token to an empty string, so callers never get null.
        return token == null ? "" : token;
    }

    public static void saveLastMessageId(Long value) {
        // A null id is stored as -1, the same value getLastMessageId returns when nothing was
        // saved, so the two cases read alike.
        saveLong("gal.xunta.transportepublico.PREFERENCE_FILE_KEY", "IDMESSAGELAST", value == null ? -1 : value);
    }

    public static long getLastMessageId() {
        // The Long returned by getLong is unboxed here; it cannot be null, because a primitive
        // default is passed.
        return getLong("gal.xunta.transportepublico.PREFERENCE_FILE_KEY", "IDMESSAGELAST", -1);
    }

    // Generic string writer for any preference file; the two-argument overload below targets
    // USER-PREFERENCES.
    public static void save(String preferenceFile, String parameter, String token) {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext()
                .getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(parameter, token);
        editor.commit();
    }

    public static void save(String parameter, String token) {
        save("USER-PREFERENCES", parameter, token);
    }

    public static String get(String preferenceFile, String parameter) {

        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);

        // Null when the key is absent from that file.
        return sharedPref.getString(parameter, null);
    }

    public static String get(String parameter) {
        return get("USER-PREFERENCES", parameter);
    }

    public static void saveLong(String preferenceFile, String parameter, long value) {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext()
                .getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(parameter, value);
        editor.commit();
    }

    // Boxes the primitive that SharedPreferences.getLong returns, so the result is never null.
    public static Long getLong(String preferenceFile, String parameter, long defaultValue) {
        SharedPreferences sharedPref = TransporteMetropolitanoApplication.getAppContext().getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        return sharedPref.getLong(parameter, defaultValue);
    }
}
