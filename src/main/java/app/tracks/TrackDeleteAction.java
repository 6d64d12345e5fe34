package app.tracks;

import android.content.Context;

import java.util.ArrayList;

import app.actions.FileDeleteActions;
import app.filter.MediaFilter;
import app.helpers.MediaQueries;
import app.media.Artist;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * The confirm action of a delete dialog: given the dialog's Context, it queries the tracks of every
 * selected item and deletes their files together (FileDeleteActions.zipAndSubscribe). The kind says
 * what the items are: 2 = Artist items, queried as MediaQueries.queryPlaylists does.
 */
public final class TrackDeleteAction implements Function1 {
    public final int kind;
    public final ArrayList items;
    public final MediaFilter filter;

    public TrackDeleteAction(int kind, ArrayList items, MediaFilter filter) {
        this.kind = kind;
        this.items = items;
        this.filter = filter;
    }

    @Override
    public final Object invoke(Object input) {
        Context context = (Context) input;
        ArrayList queries = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.items, 10));
        switch (this.kind) {
            case 2:
                // All queries are built before they are handed over together.
                for (Object item : this.items) {
                    queries.add(MediaQueries.queryPlaylistsDefault((Artist) item, context, this.filter, 28));
                }
                break;
            default:
                throw new IllegalArgumentException("kind " + this.kind);
        }
        FileDeleteActions.zipAndSubscribe(context, queries);
        return Unit.INSTANCE;
    }
}
