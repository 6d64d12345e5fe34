package app.ui.actions;

import app.event.VoiceSearchQuery;

import kotlin.jvm.functions.Function0;

import app.media.AppUtils;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteDriver;

public final class PragmaQueryTask implements Function0 {
    public final int mode;
    public final Object target;
    public final Object input;

    public PragmaQueryTask(int mode, Object target, Object input) {
        this.mode = mode;
        this.target = target;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        if (mode != 0) {
            SQLiteConnection db = ((SQLiteDriver) target).open((String) input);
            AppUtils.runStatement(db, "PRAGMA query_only = 1");
            return db;
        }
        return ((VoiceSearchController) target).searchGenres(((VoiceSearchQuery) input).query, true);
    }
}
