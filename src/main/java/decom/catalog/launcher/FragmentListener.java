/*
 * Callbacks a host activity implements so the launcher fragments can forward refresh, language,
 * account, menu and item clicks.
 */
package decom.catalog.launcher;

import android.view.View;

import decom.catalog.model.LauncherItem;

public interface FragmentListener {

    void syncDatabase();
    void onLanguageClicked(View v);
    void onAccountClicked();
    void onImageMenuClicked(View view);
    void onItemClick(LauncherItem item);

}
