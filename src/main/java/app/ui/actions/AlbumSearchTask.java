/*
 * Deferred search for albums whose name matches the query's free text, with no artist filter and
 * no wildcard retry.
 */
package app.ui.actions;

import app.event.VoiceSearchQuery;

import kotlin.jvm.functions.Function0;

public final class AlbumSearchTask implements Function0 {
    public final VoiceSearchController controller;
    public final VoiceSearchQuery query;

    public AlbumSearchTask(VoiceSearchController controller, VoiceSearchQuery query) {
        this.controller = controller;
        this.query = query;
    }

    @Override
    public final Object invoke() {
        return this.controller.searchAlbums(this.query.query, null, false);
    }
}
