/*
 * Maps one argument to a value according to the variant fixed at construction. Cases 0 to 12 read
 * a key or a flag from a Join, file entry, LocalFile, track, artist or File, and several text keys
 * are lowercased through Strings.lowercase. Case 13 and every unlisted variant run a delete on the
 * SQLiteConnection they are given and return Unit. A throwable from any case, checked ones
 * included, leaves invoke unchanged through rethrow.
 */
package query;

import app.cache.TrackMap;
import app.files.FileEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;
import app.functions.Callback;
import app.media.Artist;
import app.media.Track2;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import app.text.Strings;
import app.util6.Pair2;
import kotlin.Unit;

import java.io.File;

public final class FilterMapper implements Callback {
    // Selects which of the mappings below this instance performs.
    public final int variant;

    public FilterMapper(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.variant) {
                case 0:
                    return ((Join) obj).table;
                case 1:
                    // Cases 1, 8 and 9 give the same result, the LocalFile path lowercased.
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 2:
                    {
                        FileEntry entry = (FileEntry) obj;
                        SourceFileEntry sourceEntry;
                        // Only a SourceFileEntry carries a source tag; any other entry, a null tag
                        // or a null track name falls through to the empty string.
                        if (entry instanceof SourceFileEntry) {
                            sourceEntry = (SourceFileEntry) entry;
                        } else {
                            sourceEntry = null;
                        }
                        if (sourceEntry != null) {
                            AudioTag tag = sourceEntry.source;
                            if (tag != null) {
                                String trackName = tag.getTrackName();
                                if (trackName != null) {
                                    return Strings.lowercase("getDefault(...)", trackName, "toLowerCase(...)");
                                }
                            }
                        }
                        return "";
                    }
                case 3:
                    {
                        FileEntry entry = (FileEntry) obj;
                        TrackMap<String, Pair2<AudioTag, Long>> cache = AudioTagCache.cache;
                        // Looks up the tag AudioTagCache holds for the entry's path and returns
                        // its track number unchanged.
                        return AudioTagCache.get(entry.getPath()).getTrackNo();
                    }
                case 4:
                    // Cases 4 and 5 lowercase the track's album and name respectively.
                    return Strings.lowercase("getDefault(...)", ((Track2) obj).album, "toLowerCase(...)");
                case 5:
                    return Strings.lowercase("getDefault(...)", ((Track2) obj).name, "toLowerCase(...)");
                case 6:
                    return ((Track2) obj).bitrate;
                case 7:
                    {
                        LocalFile entry = (LocalFile) obj;
                        TrackMap<String, Pair2<AudioTag, Long>> cache = AudioTagCache.cache;
                        // Same lookup by path as case 3, but the tag's track name is lowercased
                        // instead.
                        return Strings.lowercase("getDefault(...)", AudioTagCache.get(entry.getPath()).getTrackName(), "toLowerCase(...)");
                    }
                case 8:
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 9:
                    return Strings.lowercase("getDefault(...)", ((LocalFile) obj).getPath(), "toLowerCase(...)");
                case 10:
                    return ((Artist) obj).name;
                case 11:
                    return ((File) obj).isDirectory();
                case 12:
                    {
                        File file = (File) obj;
                        // Keeps directories and files whose name ends in .json in any letter case.
                        // Locale.ROOT makes the lowercasing independent of the device locale, so
                        // "Backup.JSON" passes and "notes.txt" does not.
                        return file.isDirectory() || file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".json");
                    }
                case 13:
                    {
                        // Removes every artist with no row in artist_tracks, albumartist_albums or
                        // artist_albums; an artist listed in any one of the three is kept.
                        SQLiteStatement statement = ((SQLiteConnection) obj)
                                .prepare("DELETE FROM artists WHERE NOT EXISTS (SELECT artist_id FROM artist_tracks WHERE artists.artist_id=artist_tracks.artist_id) AND NOT EXISTS (SELECT artist_id FROM albumartist_albums WHERE artists.artist_id=albumartist_albums.artist_id) AND NOT EXISTS (SELECT artist_id FROM artist_albums WHERE artists.artist_id=artist_albums.artist_id)");
                        try {
                            // One step runs the delete; the finally block closes the statement
                            // even when the step throws.
                            statement.step();
                        } finally {
                            statement.close();
                        }
                        return Unit.INSTANCE;
                    }
                // Every variant not listed above, negative ones included, empties the composers
                // table.
                default:
                    {
                        SQLiteStatement statement = ((SQLiteConnection) obj).prepare("DELETE FROM composers");
                        try {
                            statement.step();
                        } finally {
                            statement.close();
                        }
                        return Unit.INSTANCE;
                    }
            }
        } catch (Throwable undeclared) {
            // rethrow never returns normally; its declared return type only lets the call be
            // written as a throw statement.
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original throwable propagates without
        // being wrapped.
        throw (T) thrown;
    }
}
