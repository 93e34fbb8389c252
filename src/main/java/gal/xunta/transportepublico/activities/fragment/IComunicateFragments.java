/*
 * Callbacks a host activity offers its fragments: swapping fragments with optional back history,
 * setting the action bar title and colors, showing an error message with an action button, and
 * toggling a loading indicator.
 */
package gal.xunta.transportepublico.activities.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public interface IComunicateFragments {

    public void onChangeFragment(Fragment targetFragment, boolean mantainInHistory);

    public void onChangeActionBar(Integer iconId, String title, String subTitle, boolean parent);

    public void onChangeActionTheme(int colorBackground, int colorText);

    void onErrorMessage(String text, String buttonText, View.OnClickListener listener, int length);

    void showLoading(boolean status);
}
