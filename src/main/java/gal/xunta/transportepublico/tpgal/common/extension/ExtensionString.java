/*
 * Forgiving parsers that log failures and fall back instead of throwing. toDate picks a date
 * pattern from the string length and returns null when none fits. toInt returns the caller's
 * default.
 */
package gal.xunta.transportepublico.tpgal.common.extension;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExtensionString
{
    /**
     * Only the length selects the pattern: 10 characters uses yyyy-MM-dd, and 19 adds a space and
     * HH:mm:ss. Null, any other length, or a failed parse all return null. Every pattern is parsed
     * with the default locale.
     */
    public static Date toDate(String text) {
        try {
            if (text != null) {
                if (text.length() == 10) { // yyyy-MM-dd
                    return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(text);
                } else if (text.length() == 19) { // yyyy-MM-dd HH:mm:ss
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(text);
                } else if (text.length() == 21) { // yyyy-MM-dd'T'HH:mmX
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mmX", Locale.getDefault()).parse(text);
                } else if (text.length() == 24) { // yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).parse(text);
                }
            }
        } catch (Exception exception) {
            Log.e("", "", exception);
        }

        return null;
    }

    /**
     * Null, non-numeric or out-of-range text makes parseInt throw, which ends in defaultValue, so
     * toInt("x", 0) returns 0.
     */
    public static int toInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (Exception exception) {
            Log.e("", "", exception);

            return defaultValue;
        }
    }
}
