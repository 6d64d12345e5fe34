/*
 * Opens a generic fragment host screen, set up through intent extras, to show a folder picker that
 * edits the bookmarks_folders setting.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the folder choice for the folders whose tracks keep their position.
 */
public class BookmarkFoldersClick implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public BookmarkFoldersClick(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, FragmentHolderActivity.class);
        // The extras are plain string keys, so a misspelt key or value here is not caught at
        // compile time.
        intent.putExtra("fragment_type", "FolderSelectFragment");
        intent.putExtra("pref_key", "bookmarks_folders");
        intent.putExtra("home_as_up", true);
        activity.startActivity(intent);
        return true;
    }
}
