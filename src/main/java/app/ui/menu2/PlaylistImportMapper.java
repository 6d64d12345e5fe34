/*
 * Rx mapping function that merges a selection of files into a playlist file on disk and returns
 * whether the save succeeded. It unpacks a Pair2 of FileEntry and selection state built by
 * PlaylistImportAction, and reads keepExisting from that action.
 */
package app.ui.menu2;

import app.actions.MediaMapper;
import app.files.FileEntry;
import app.playlistadd.PlaylistAddToSelectedFiles;
import media.playlist.Playlist;
import io.reactivex.rxjava3.functions.Function;
import app.util6.Pair2;
import android.content.Context;

import java.io.File;

public final class PlaylistImportMapper<T, R> implements Function {
    public final Context context;
    public final PlaylistImportAction action;

    public PlaylistImportMapper(Context context, PlaylistImportAction action) {
        super();
        this.context = context;
        this.action = action;
    }

    @Override
    public final Object apply(Object obj) {
        Pair2 pair = (Pair2) obj;
        FileEntry file = (FileEntry) pair.first;
        PlaylistAddToSelectedFiles selection = (PlaylistAddToSelectedFiles) pair.second;
        File source = file.file;

        boolean success = false;
        // A file that fails isFileSafe is left untouched, and the result is false.
        if (MediaMapper.isFileSafe(this.context, source)) {
            Playlist playlist = new Playlist(file);
            playlist.loadPlaylist();
            // Loading first and clearing afterwards makes this a replace. When keepExisting is
            // true, the selection is appended after the loaded entries instead.
            if (!action.keepExisting) {
                playlist.entries.clear();
            }
            playlist.entries.addAll(selection.selectedFiles);
            success = playlist.save();
        }
        return success;
    }
}
