package app.ui.actions;

import app.event.VoiceSearchQuery;

import kotlin.jvm.functions.Function0;
import androidx.sqlite.SQLiteDriver;

/**
 * Mode 0 runs a fuzzy song search by title within the spoken artist. Otherwise returns the lookup
 * result for the given string.
 */
public final class SongQueryTask implements Function0 {
    public final int mode;
    public final Object target;
    public final Object input;

    public SongQueryTask(int mode, Object target, Object input) {
        this.mode = mode;
        this.target = target;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        if (mode != 0) {
            return ((SQLiteDriver) target).open((String) input);
        }
        VoiceSearchQuery query = (VoiceSearchQuery) input;
        return ((VoiceSearchController) target).searchSongs(query.title, query.artist, true);
    }
}
