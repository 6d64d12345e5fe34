/*
 * Deletes a cue sheet together with the audio files its segments point to. The sheet path comes
 * from the "cue" input, with a leading "/CUE|" marker stripped. listFiles parses the sheet to
 * collect the segment files. prepareDelete removes the library rows of the sheet's tracks before
 * the base class deletes the files.
 */
package prirelor.gmmp.work.delete;

import app.media.AppUtils;

import app.files.FileEntry;

import app.util.ServiceProviderFactory;
import app.cue.CueAlbum;
import app.coroutine.MediaUtils;
import app.query.TrackColumn;
import data.model.Track2;

import kotlin.text.StringsKt;


import android.content.Context;

import androidx.work.WorkerParameters;

import app.cue.CueSegment;

import app.cue.CueParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DeleteCueFileWorker extends DeleteFileWorker {

    public DeleteCueFileWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final List<File> listFiles() {
        // A missing input becomes an empty path. "/CUE|" is five characters, so substring(5) turns
        // "/CUE|/music/a.cue" into "/music/a.cue".
        String str = getInputData().getString("cue");
        if (str == null) {
            str = "";
        } else if (StringsKt.startsWith(str, "/CUE|", false)) {
            str = str.substring(5);
        }

        File file = new File(str);
        // The parser is given the sheet's parent folder.
        CueParser condition = new CueParser(new ServiceProviderFactory(file.getParentFile(), new String[0]));
        CueAlbum album;
        // A sheet that cannot be read has no segments: only the sheet itself goes.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            album = condition.parseAlbumWithoutMetadata(reader, file.getPath(), false);
        } catch (IOException e) {
            return AppUtils.wrapInList(file);
        }

        Iterable cueCollection = album.getCueSegments();
        ArrayList destination =
                new ArrayList(CollectionsKt.collectionSizeOrDefault(cueCollection, 10));

        for (Object item : cueCollection) {
            destination.add(((CueSegment) item).getFile());
        }

        // distinct drops repeats, since several segments can share one audio file; the sheet
        // itself is appended last, after the files it lists.
        return CollectionsKt.plus(CollectionsKt.distinct(destination), AppUtils.wrapInList(file));
    }

    @Override
    public final void prepareDelete() {
        // The cue task runs in one transaction, before any file is deleted.
        // The library rows of the sheet's tracks are removed: they are stored under the sheet's path,
        // with or without the "/CUE|" prefix.
        String str = getInputData().getString("cue");
        // The same prefix stripping as in listFiles, so both methods work on the same path.
        String path = str == null ? "" : StringsKt.startsWith(str, "/CUE|", false) ? str.substring(5) : str;
        this.database.runInTransaction(() -> {
            List<Track2> tracks = this.database.getLyricsDao().getTracks(MediaUtils.inCondition(TrackColumn.URI, CollectionsKt.listOf(path, "/CUE|" + path)));
            for (Track2 track : tracks) {
                this.database.getLyricsDao().removeTrack(track.songId);
            }
        });
    }
}
