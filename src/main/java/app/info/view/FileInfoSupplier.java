/*
 * Builds one of three values on demand: a File for a SongFileFields' song path (kind 0, which
 * SongFileFields uses for its lazy file), whether a FennoNiaHostFragment got a subRule argument
 * (kind 1), or an AlbumDaoImpl over the database for any other kind.
 */
package app.info.view;

import android.os.BaseBundle;

import app.functions.ActionCallback;
import app.library.dao.AlbumDaoImpl;
import app.fennonia.FennoNiaHostFragment;
import prirelor.gmmp.data.database.GMDatabase_Impl;

import java.io.File;

// Supplies one of several values for the target; kind selects which one.
public final class FileInfoSupplier implements ActionCallback {
    public final int kind;
    public final Object target;

    public FileInfoSupplier(Object obj, int i5) {
        this.kind = i5;
        this.target = obj;
    }

    @Override // app.functions.ActionCallback
    public final Object invoke() {
        Object valueOf;
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                valueOf = new File(((SongFileFields) obj).song.path);
                break;
            case 1:
                boolean hasSubRule = true;
                int i9 = FennoNiaHostFragment.DEFAULT_MODE;
                BaseBundle baseBundle = ((FennoNiaHostFragment) obj).getArguments();
                // Having no arguments bundle counts the same as having a bundle without the
                // subRule key, so both give false.
                if (baseBundle == null || !baseBundle.containsKey("subRule")) {
                    hasSubRule = false;
                }
                valueOf = Boolean.valueOf(hasSubRule);
                break;
            default:
                valueOf = new AlbumDaoImpl((GMDatabase_Impl) obj);
                break;
        }
        return valueOf;
    }
}
