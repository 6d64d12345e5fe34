/*
 * Supplies one of five unrelated values, chosen by the type code fixed at construction: a child
 * fragment manager from MainFragment or BaseToolbarFragment, the result of FileChooserAdapter.y0,
 * a stored folder preference, or a new genre DAO. target is cast to whatever the chosen case
 * expects, so a mismatched code and target throws ClassCastException on invoke.
 */
package app.genredetails;

import app.functions.ActionCallback;

import com.afollestad.materialdialogs.files.FileChooserAdapter;

import prirelor.gmmp.data.database.GMDatabase_Impl;

import optional.PreferenceStore;

import app.library.dao.GenreDaoImpl;

import settings.AppPreferences;

import app.screen.BaseToolbarFragment;

import app.storage2.FolderSelectState;

public final class DelegateSupplier implements ActionCallback {
    public final int type;
    public final Object target;

    public DelegateSupplier(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (type) {
            case 0 -> {
                MainFragment mainFragment = (MainFragment) target;
                return mainFragment.getChildFragmentManager();
            }
            case 1 -> {
                FileChooserAdapter adapter = (FileChooserAdapter) target;
                return FileChooserAdapter.y0(adapter);
            }
            case 2 -> {
                PreferenceStore e = AppPreferences.getStore();
                FolderSelectState folderSelectState = (FolderSelectState) target;
                // The folder state's own key and default folders are both passed to the store's
                // getValue.
                return e.getValue(folderSelectState.getPrefKey(), folderSelectState.getDefaultFolders());
            }
            case 3 -> {
                BaseToolbarFragment invoke = (BaseToolbarFragment) target;
                return invoke.getChildFragmentManager();
            }
            // Every code other than 0 to 3 lands here, so target must then be a GMDatabase_Impl.
            default -> {
                return new GenreDaoImpl((GMDatabase_Impl) target);
            }
        }
    }
}
