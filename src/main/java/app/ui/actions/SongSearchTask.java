/*
 * Mode 0 searches songs by the query's free text, with no artist and with retry. Any other mode
 * reads the string set stored under the preference key in target, and gives the LinkedHashSet in
 * input as the default.
 */
package app.ui.actions;

import app.event.VoiceSearchQuery;

import java.util.LinkedHashSet;

import kotlin.jvm.functions.Function0;

import settings.AppPreferences;

public final class SongSearchTask implements Function0 {
    public final int mode;
    public final Object target;  // VoiceSearchController or a preference key
    public final Object input;   // VoiceSearchQuery or LinkedHashSet

    public SongSearchTask(int mode, Object target, Object input) {
        this.mode = mode;
        this.target = target;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        return switch (mode) {
            case 0 -> {
                VoiceSearchQuery query = (VoiceSearchQuery) input;
                yield ((VoiceSearchController) target).searchSongs(query.query, null, true);
            }
            // Covers every mode other than 0, not just 1.
            default -> AppPreferences.getStore().getStringSet((String) target, (LinkedHashSet) input);
        };
    }
}
