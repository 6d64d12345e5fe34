/*
 * Turns one input into a sort key, timestamp or maintenance result, chosen by the type given at
 * construction. The timestamp cases return milliseconds from files or a track's last play time,
 * and several text cases pass paths, names and tag titles through TextHelper.lowerCaseChecked. Two
 * cases read the audio tag cache by path instead of the object itself. The remaining cases log an
 * Rx error, map a preference into a colour observable, or clean up database tables and close their
 * statements in finally blocks.
 */
package app.functions;

import app.cache.TrackMap;

import app.files.FileEntry;
import app.files.LocalFile;

import app.media2.AppHelpers2;

import java.io.File;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.util3.DebugLog;

import app.media.Folder;
import app.media.Track2;

import optional.PreferenceStore;

import rx.MappedObservable;

import app.smartplaylist.SmartPlaylist;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.tags.AudioTag;
import app.tags.AudioTagCache;

import text.TextHelper;

public final class MixedActionFunction implements Function1 {
    public final int type;

    public MixedActionFunction(int i) {
        this.type = i;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                PreferenceStore preferenceStore = (PreferenceStore) obj;
                // Reads the tab indicator mode, defaulting to 1 when unset, and maps each emitted
                // mode to a colour through TabLayoutColorMapper.
                io.reactivex.rxjava3.core.Observable indicatorMode = preferenceStore.getInteger(1, "tab_layout_indicator_mode").asObservable();
                return new MappedObservable<>(indicatorMode, TabLayoutColorMapper.INSTANCE);
            case 1:
                Throwable it = (Throwable) obj;
                try {
                    DebugLog.logThrowable("RxJavaErrorHandler", it);
                } catch (Throwable e) {
                    // a failure while logging must not escape the error handler
                    DebugLog.logMessage("safeRun", e.getMessage(), e);
                }
                return Unit.INSTANCE;
            case 2:
                FileEntry file5 = (FileEntry) obj;
                return TextHelper.lowerCaseChecked("getDefault(...)", file5.getPath(), "toLowerCase(...)");
            case 3:
                FileEntry file4 = (FileEntry) obj;
                return file4.getPath();
            case 4:
                // File.lastModified gives 0 for a file that does not exist or cannot be read, so
                // missing files get the smallest timestamp.
                return Long.valueOf(((FileEntry) obj).file.lastModified());
            case 5:
                return Long.valueOf(((LocalFile) obj).file.lastModified());
            case 6:
                Track2 it2 = (Track2) obj;
                return Long.valueOf(it2.lastPlayed.getTime());
            case 7:
                return Long.valueOf(((LocalFile) obj).file.lastModified());
            case 8:
                LocalFile file3 = (LocalFile) obj;
                TrackMap<String, Pair<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                // The rating comes from the tag cached for the file's path, not from any field of
                // the LocalFile.
                return Integer.valueOf(AudioTagCache.getTag(file3.getPath()).getRating());
            case 9:
                LocalFile file2 = (LocalFile) obj;
                TrackMap<String, Pair<AudioTag, Long>> trackMap2 = AudioTagCache.CACHE;
                return TextHelper.lowerCaseChecked("getDefault(...)", AudioTagCache.getTag(file2.getPath()).getTrackName(), "toLowerCase(...)");
            case 10:
                SmartPlaylist smartPlaylist = (SmartPlaylist) obj;
                File file = smartPlaylist.file;
                // A smart playlist with no backing file, or a file name of null, yields null
                // instead of a key.
                if (file != null) {
                    String file6 = file.getName();
                    if (file6 != null) {
                        return TextHelper.lowerCaseChecked("getDefault(...)", file6, "toLowerCase(...)");
                    }
                }
                return null;
            case 11:
                FileEntry file7 = (FileEntry) obj;
                return TextHelper.lowerCaseChecked("getDefault(...)", file7.getPath(), "toLowerCase(...)");
            case 12:
                Folder folder = (Folder) obj;
                return folder.name;
            case 13:
                SQLiteConnection database = (SQLiteConnection) obj;
                // Deletes artist album links whose artist has no remaining track in artist_tracks.
                SQLiteStatement statement = database.prepare("DELETE FROM artist_albums WHERE NOT EXISTS (SELECT artist_id FROM artist_tracks WHERE artist_albums.artist_id=artist_tracks.artist_id)");
                try {
                    statement.step();
                } finally {
                    statement.close();
                }
                return Unit.INSTANCE;
            default:
                SQLiteConnection database2 = (SQLiteConnection) obj;
                // Keeps only the lowest rowid queue entry for each track_uri; entries whose
                // queue_track_id matches no song_id fall outside the inner join and are deleted as
                // well. For example, rows 4, 7 and 9 sharing one uri leave only row 4.
                SQLiteStatement statement2 = database2.prepare("DELETE FROM queue_table \n                    WHERE queue_table.rowid NOT IN \n                    (SELECT min(queue_table.rowid) FROM queue_table \n                    INNER JOIN tracks ON queue_track_id = song_id \n                    GROUP BY track_uri)");
                int a;
                try {
                    statement2.step();
                    // The changed row count is read right after the delete and before the
                    // statement is closed, so it reports this delete.
                    a = AppHelpers2.getChangedRowCount(database2);
                } finally {
                    statement2.close();
                }
                return Integer.valueOf(a);
        }
    }
}
