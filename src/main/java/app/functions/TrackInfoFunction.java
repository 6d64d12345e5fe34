/*
 * Holds fifteen kind-selected callbacks: a bottom navigation icon mode stream, string padding, a
 * coroutine dispatcher filter, sort keys for files, tracks and smart playlists, and a delete over
 * the playlist file table. Each kind expects its own input type, cast inside the branch. Any
 * throwable passes out unchanged through rethrow.
 */
package app.functions;

import java.io.File;

import cache.BoundedCache;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import app.files.FileEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;
import app.functions.Callback;
import app.media.Track2;
import operators.MapOperator;
import optional.PreferenceStore;
import app.smartplaylist.SmartPlaylist;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import strings.CaseUtils;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import text.StringUtils;
import app.util6.Pair2;
import kotlin.Unit;

public final class TrackInfoFunction implements Callback {
    public final int kind;

    public TrackInfoFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    IconTextMode.Companion iconTextCompanion = IconTextMode.Companion;
                    // Reads "bottom_nav_icontext_mode" with default 1, so an unset preference maps
                    // through BottomNavIconMapper to SELECTED_ACCENT.
                    io.reactivex.rxjava3.core.Observable iconTextMode = ((PreferenceStore) obj).getInteger(1, "bottom_nav_icontext_mode").asObservable();
                    BottomNavIconMapper bottomNavIconMapper = BottomNavIconMapper.INSTANCE;
                    return new MapOperator(iconTextMode, bottomNavIconMapper);
                case 1:
                    // Requests length 8 with '0' as the fill character.
                    return StringUtils.padStart((String) obj, 8, '0');
                case 2:
                    CoroutineContext.Element element = (CoroutineContext.Element) obj;
                    // Returns the element only when it is a CoroutineDispatcher, and null for any
                    // other context element.
                    if (element instanceof CoroutineDispatcher) {
                        return (CoroutineDispatcher) element;
                    }
                    return null;
                case 3:
                    // File size in bytes; File.length gives 0 when the file does not exist.
                    return Long.valueOf(((LocalFile) obj).file.length());
                case 4:
                    return CaseUtils.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 5:
                    LocalFile sourceFile = (LocalFile) obj;
                    SourceFileEntry sourceFileEntry = sourceFile instanceof SourceFileEntry ? (SourceFileEntry) sourceFile : null;
                    // Any missing link (not a SourceFileEntry, no tag, or no track name) yields
                    // the empty string rather than null, so every file gets a key.
                    if (sourceFileEntry != null) {
                        AudioTag audioTag = sourceFileEntry.source;
                        if (audioTag != null) {
                            String trackName = audioTag.getTrackName();
                            if (trackName != null) {
                                return CaseUtils.lowercase("getDefault(...)", trackName, "toLowerCase(...)");
                            }
                        }
                    }
                    return "";
                case 6:
                    return Integer.valueOf(((Track2) obj).playCount);
                case 7:
                    return ((Track2) obj).name;
                case 8:
                    return CaseUtils.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                case 9:
                    return CaseUtils.lowercase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                case 10:
                    return ((FileEntry) obj).getPath();
                case 11:
                    LocalFile discFile = (FileEntry) obj;
                    BoundedCache<String, Pair2<AudioTag, Long>> tagCache = AudioTagCache.CACHE;
                    Integer discNumber = AudioTagCache.getTag(discFile.getPath()).getDiscNumber();
                    // A missing disc number counts as 0.
                    return Integer.valueOf(discNumber != null ? discNumber.intValue() : 0);
                case 12:
                    File file = ((SmartPlaylist) obj).file;
                    // Returns null when the smart playlist has no backing file.
                    if (file != null) {
                        String name = file.getName();
                        if (name != null) {
                            return CaseUtils.lowercase("getDefault(...)", name, "toLowerCase(...)");
                        }
                    }
                    return null;
                case 13:
                    LocalFile localFile = (LocalFile) obj;
                    // Ordering rank: directories get 0, source file entries 1, and other files 2.
                    // The directory test comes first, so a SourceFileEntry that is a directory
                    // ranks 0.
                    return Integer.valueOf(localFile.file.isDirectory() ? 0 : localFile instanceof SourceFileEntry ? 1 : 2);
                default:
                    // Removes every row of playlist_file_table; close in finally releases the
                    // statement even if step throws.
                    SQLiteStatement deletePlaylistFiles = ((SQLiteConnection) obj).prepare("DELETE FROM playlist_file_table");
                    try {
                        deletePlaylistFiles.step();
                    } finally {
                        deletePlaylistFiles.close();
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
