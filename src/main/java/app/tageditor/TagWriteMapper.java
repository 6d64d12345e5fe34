/*
 * Rx mapping step that finds the library track ids an edit touches, schedules follow-up work for
 * them and emits their count. Ids already on the incoming state are used as they are. Otherwise
 * the file paths are matched against the track table. A non-null subtitle with editor type 0
 * schedules an artwork update carrying that subtitle, and every other case schedules a database
 * cleanup. Both kinds of work share the given Data.Builder.
 */
package app.tageditor;

import io.reactivex.rxjava3.functions.Function;


import android.content.Context;

import app.coroutine.MediaUtils;

import app.files.FileEntry;

import app.library.dao.TrackRepository;

import app.media.Track2;

import app.query.TrackColumn;

import prirelor.gmmp.data.database.GMDatabase;

import java.util.ArrayList;
import java.util.List;

import query.Projection;
import query.QueryParams;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public final class TagWriteMapper<T, R> implements Function {
    public final TagEditState state;
    public final TagEditorLoader editor;
    public final androidx.work.Data.Builder builder;

    public TagWriteMapper(TagEditState tagEditState, TagEditorLoader tagEditorLoader, androidx.work.Data.Builder workBuilder) {
        this.state = tagEditState;
        this.editor = tagEditorLoader;
        this.builder = workBuilder;
    }

    @Override // Function
    public final Object apply(Object obj) {
        List trackIds;
        String subtitle;
        String str;
        TagEditState state2 = (TagEditState) obj;
        if (state2.trackIds.isEmpty()) {
            TagEditorLoader loader = editor;
            // Paths are queried in chunks of 500, so each URI condition lists at most 500 paths.
            // For example, 1203 files give three queries of 500, 500 and 203.
            List groups = CollectionsKt.chunked(state2.tracks, 500);
            ArrayList collectedIds = new ArrayList();
            for (Object group : groups) {
                List<FileEntry> files = (List<FileEntry>) group;
                ArrayList paths = new ArrayList(CollectionsKt.collectionSizeOrDefault(files, 10));
                for (FileEntry file : files) {
                    paths.add(file.getPath());
                }
                Context context = loader.context;
                GMDatabase database = GMDatabase.getInstance(context);
                TrackRepository trackDao = database.getLyricsDao();
                EmptyList emptyList = EmptyList.INSTANCE;
                TrackColumn trackColumn = TrackColumn.URI;
                Projection andOf = MediaUtils.andOf(MediaUtils.inCondition(trackColumn, paths));
                // blockingFirst waits for the first emission, so the lookup runs synchronously on
                // the calling thread. Files with no matching URI row contribute no id.
                Iterable<Track2> tracks = (Iterable) trackDao.observeTracks(new QueryParams(emptyList, andOf, null, null, 0, null, 0, 124)).blockingFirst();
                ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
                for (Track2 track : tracks) {
                    ids.add(Long.valueOf(track.id));
                }
                CollectionsKt.addAll(collectedIds, ids);
            }
            subtitle = state.subtitle;
            if (subtitle != null) {
                // The artwork branch needs editor type 0. Any other type falls back to cleanup
                // even when a subtitle is set.
                str = editor.state.type == 0 ? subtitle : null;
                if (str != null) {
                    TagEditorLoader.enqueueArtWorkUpdate(editor, collectedIds, builder, str);
                } else {
                    TagEditorLoader.enqueueDbCleanup(editor, collectedIds, builder);
                }
            } else {
                TagEditorLoader.enqueueDbCleanup(editor, collectedIds, builder);
            }
            // The emitted count is the number of matched ids, which can be lower than the number
            // of files.
            return Integer.valueOf(collectedIds.size());
        }
        trackIds = state2.trackIds;
        subtitle = state.subtitle;
        if (subtitle != null) {
            str = editor.state.type == 0 ? subtitle : null;
            if (str != null) {
                TagEditorLoader.enqueueArtWorkUpdate(editor, trackIds, builder, str);
            } else {
                TagEditorLoader.enqueueDbCleanup(editor, trackIds, builder);
            }
        } else {
            TagEditorLoader.enqueueDbCleanup(editor, trackIds, builder);
        }
        return Integer.valueOf(trackIds.size());
    }
}
