/*
 * Mode 0 searches albums by the query's album name and artist, with retry. Any other mode reads
 * the preference string stored under the key in target, and falls back to input serialized to JSON
 * when the key is absent.
 */
package app.ui.actions;

import app.event.VoiceSearchQuery;

import java.util.List;

import kotlin.jvm.functions.Function0;

import app.media.AppUtils;

import optional.PreferenceStore;

import settings.AppPreferences;

public final class GenreQueryTask implements Function0 {
    public final int mode;
    public final Object target;
    public final Object input;

    public GenreQueryTask(int mode, Object target, Object input) {
        this.mode = mode;
        this.target = target;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        if (mode != 0) {
            PreferenceStore store = AppPreferences.getStore();
            String key = (String) target;
            // The default is serialized on every call, even when the key already has a value.
            String json = AppUtils.toJson((List) input);
            return store.getString(key, json);
        }
        VoiceSearchQuery query = (VoiceSearchQuery) input;
        return ((VoiceSearchController) target).searchAlbums(query.album, query.artist, true);
    }
}
