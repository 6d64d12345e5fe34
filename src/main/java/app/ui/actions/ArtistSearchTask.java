/*
 * Deferred search that takes the first artist matching the query's free text, without a wildcard
 * retry, and returns that artist's tracks shuffled.
 */
package app.ui.actions;

import app.event.VoiceSearchQuery;

import kotlin.jvm.functions.Function0;

public final class ArtistSearchTask implements Function0 {
    public final VoiceSearchController controller;
    public final VoiceSearchQuery query;

    public ArtistSearchTask(VoiceSearchController controller, VoiceSearchQuery query) {
        this.controller = controller;
        this.query = query;
    }

    @Override
    public final Object invoke() {
        return this.controller.searchArtists(this.query.query, false);
    }
}
