/*
 * Stores and reads local user settings through static calls into PreferencesUtils, and keeps no
 * state of its own. The token, language, line-warning flag and cards go through dedicated
 * PreferencesUtils methods. Profile fields and the warning date use the generic save and get under
 * string keys prefixed with "tpgal_". Integer and Date values are turned into strings on save and
 * parsed back on read, so each getter must keep its saver's key and format.
 */
package gal.xunta.transportepublico.tpgal.model.repository.local;

import android.util.Log;

import gal.xunta.transportepublico.tpgal.common.extension.ExtensionDate;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityLanguage;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityLanguageGalician;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityLanguageSpanish;
import gal.xunta.transportepublico.utils.PreferencesUtils;

import java.util.Date;

public class RepositoryPreferences {

    /**
     * The session token uses PreferencesUtils' dedicated token methods, not the keyed save and get
     * used by the profile fields below.
     */
    public static void saveSessionToken(String sessionToken) {
        PreferencesUtils.saveToken(sessionToken);
    }

    public static String getSessionToken() {
        return PreferencesUtils.getToken();
    }

    /**
     * Builds a throwaway Spanish entity only to read its id and compare it with the stored one.
     * Any other stored value, including a missing one, falls back to Galician, and each call
     * returns a new entity.
     */
    public static EntityLanguage getLanguage() {
        String id = PreferencesUtils.getLanguage();
        if (new EntityLanguageSpanish().getId().equals(id)) {
            return new EntityLanguageSpanish();
        } else {
            return new EntityLanguageGalician();
        }
    }

    public static void saveUserIdentityDocument(String userIdentityDocument) {
        PreferencesUtils.save("tpgal_userIdentityDocument", userIdentityDocument);
    }

    public static String getUserIdentityDocument() {
        return PreferencesUtils.get("tpgal_userIdentityDocument");
    }

    /**
     * A null type is saved as null; otherwise it is saved as decimal text, e.g. 2 becomes "2",
     * which the getter below parses back.
     */
    public static void saveUserIdentityDocumentType(Integer userIdentityDocumentType) {
        PreferencesUtils.save(
                "tpgal_userIdentityDocumentType",
                userIdentityDocumentType == null ? null : "" + userIdentityDocumentType
        );
    }

    public static Integer getUserIdentityDocumentType() {
        // Any parse failure is logged and turned into null, so callers must handle null. This
        // covers a missing value, since parseInt throws on null, and non-numeric text such as
        // "abc".
        try {
            return Integer.parseInt(
                    PreferencesUtils.get("tpgal_userIdentityDocumentType")
            );
        } catch (Exception e) {
            Log.e("", "", e);
            return null;
        }
    }

    public static void saveUserName(String name) {
        PreferencesUtils.save("tpgal_userName", name);
    }

    public static String getUserName() {
        return PreferencesUtils.get("tpgal_userName");
    }

    public static void saveUserLastName(String lastName) {
        PreferencesUtils.save("tpgal_userLastName", lastName);
    }

    public static String getUserLastName() {
        return PreferencesUtils.get("tpgal_userLastName");
    }

    public static void saveUserEmail(String email) {
        PreferencesUtils.save("tpgal_userEmail", email);
    }

    public static String getUserEmail() {
        return PreferencesUtils.get("tpgal_userEmail");
    }

    public static void saveUserPhoneNumber(String phoneNumber) {
        PreferencesUtils.save("tpgal_userPhoneNumber", phoneNumber);
    }

    public static String getUserPhoneNumber() {
        return PreferencesUtils.get("tpgal_userPhoneNumber");
    }

    /**
     * Saved as text made by ExtensionDate and read back by its paired parser in
     * getDateLastUnratedBookingsWarning, so the two ExtensionDate methods must agree on the
     * format.
     */
    public static void saveDateLastUnratedBookingsWarning(Date dateLastUnratedBookingsWarning) {
        PreferencesUtils.save(
                "tpgal_dateLastUnratedBookingsWarning",
                ExtensionDate.toDaySlashMonthSlashYearAndHourColonMinute(dateLastUnratedBookingsWarning)
        );
    }

    public static Date getDateLastUnratedBookingsWarning() {
        return ExtensionDate.fromDaySlashMonthSlashYearAndHourColonMinute(
                PreferencesUtils.get("tpgal_dateLastUnratedBookingsWarning")
        );
    }

    public static void saveShowLineWarnings(boolean isEnabled) {
        PreferencesUtils.saveShowLineWarnings(isEnabled);
    }

    public static boolean getShowLineWarnings() {
        return PreferencesUtils.getShowLineWarnings();
    }

    /**
     * The cards string goes straight to PreferencesUtils.saveCards; this class has no matching
     * getter.
     */
    public static void saveCards(String cards) {
        PreferencesUtils.saveCards(cards);
    }

}
