/*
 * Deferred search that takes the first genre matching the query's free text, without a wildcard
 * retry, and returns its tracks shuffled.
 */
package app.ui.actions;

import app.event.VoiceSearchQuery;

import kotlin.jvm.functions.Function0;

public final class GenreSearchTask implements Function0 {
    public final VoiceSearchController controller;
    public final VoiceSearchQuery query;

    public GenreSearchTask(VoiceSearchController controller, VoiceSearchQuery query) {
        this.controller = controller;
        this.query = query;
    }

    @Override
    public final Object invoke() {
        return this.controller.searchGenres(this.query.query, false);
    }
}
