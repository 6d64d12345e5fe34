/*
 * Deferred search step that looks for an album named by the query's title, limited to the query's
 * artist, with the wildcard retry turned on.
 */
package app.ui.actions;

import app.event.VoiceSearchQuery;

import kotlin.jvm.functions.Function0;

public final class AlbumByNameTask implements Function0 {
    public final VoiceSearchController controller;
    public final VoiceSearchQuery query;

    public AlbumByNameTask(VoiceSearchController controller, VoiceSearchQuery query) {
        this.controller = controller;
        this.query = query;
    }

    @Override
    public final Object invoke() {
        return this.controller.searchAlbums(this.query.title, this.query.artist, true);
    }
}
