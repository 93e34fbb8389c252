/*
 * Converts a possibly null HTML string into styled text, treating null as empty and picking the
 * Html.fromHtml overload the platform level supports.
 */
package gal.xunta.transportepublico.tpgal.view.common.extension;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class ExtensionString {

    public static Spanned toSpannedHtml(String value){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(value == null ? "" : value, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(value == null ? "" : value);
        }
    }
}
