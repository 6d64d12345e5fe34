/*
 * Picks one of fifteen conversions by the kind fixed at construction, so one Function1 class can
 * serve as a key reader or a database task. Kinds 1 to 10 read a value from the argument, such as
 * a modification time, a lowercased path, a rating, a track number or a size. Kinds 11, 12, 13 and
 * any other value run SQL on the SQLiteConnection passed in. The argument must be of the type its
 * kind casts to, or the cast throws ClassCastException.
 */
package app.helpers;

import app.callback3.SharedElementPair;
import app.files.FileEntry;
import app.files.LocalFile;
import app.files.SourceFileEntry;
import app.media.QueueStats;
import app.media.Track2;
import app.smartplaylist.SmartPlaylist;
import app.tags.AudioTag;

import java.io.File;
import java.util.Locale;
import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

public final class CountExtractor implements Function1
{
    /**
     * Set once per instance. Values 0 to 13 have their own branch; every other value falls to the
     * queue-statistics query.
     */
    public final int kind;

    public CountExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        Object result = null;
        switch (this.kind) {
            case 0:
                // Returns the constant Unit.INSTANCE whatever the input.
                result = Unit.INSTANCE;
                break;
            case 1:
                // Milliseconds since the epoch, or 0 when the file does not exist or cannot be
                // read, as File.lastModified defines.
                long lastModified = ((LocalFile) obj).file.lastModified();
                result = Long.valueOf(lastModified);
                break;
            case 2:
                // Kinds 2, 7 and 8 all yield the same path, lowercased in the device's default
                // locale, so comparisons on it ignore case.
                String lowerCase = ((FileEntry) obj).getPath().toLowerCase(Locale.getDefault());
                result = lowerCase;
                break;
            case 3:
                LocalFile localFile = (LocalFile) obj;
                // Only a SourceFileEntry carries a tag. Any other LocalFile, or one whose tag is
                // null, rates 0.
                if (localFile instanceof SourceFileEntry) {
                    SourceFileEntry sourceFileEntry = (SourceFileEntry) localFile;
                    AudioTag audioTag = sourceFileEntry.source;
                    result = Integer.valueOf(audioTag != null ? audioTag.getRating() : 0);
                    break;
                }
                result = Integer.valueOf(0);
                break;
            case 4:
                int trackNo = ((Track2) obj).trackNo;
                result = Integer.valueOf(trackNo);
                break;
            case 5:
                result = ((Track2) obj).name;
                break;
            case 6:
                long length = ((FileEntry) obj).file.length();
                result = Long.valueOf(length);
                break;
            case 7:
                String lowerPath = ((FileEntry) obj).getPath().toLowerCase(Locale.getDefault());
                result = lowerPath;
                break;
            case 8:
                String lowerEntryPath = ((FileEntry) obj).getPath().toLowerCase(Locale.getDefault());
                result = lowerEntryPath;
                break;
            case 9:
                // A smart playlist with no backing file leaves the result null.
                File file = ((SmartPlaylist) obj).file;
                if (file != null) {
                    result = Long.valueOf(file.lastModified());
                    break;
                }
                break;
            case 10:
                result = ((SharedElementPair) obj).second;
                break;
            case 11:
                // Deletes composer_albums rows that no longer have a matching composer_tracks row,
                // and returns Unit.INSTANCE instead of a count.
                SQLiteStatement deleteStatement = ((SQLiteConnection) obj).prepare("DELETE FROM composer_albums WHERE NOT EXISTS (SELECT composer_id FROM composer_tracks WHERE composer_albums.composer_id=composer_tracks.composer_id)");
                try {
                    // step runs the delete once. close sits in finally so the statement is
                    // released even when step throws.
                    deleteStatement.step();
                } finally {
                    deleteStatement.close();
                }
                result = Unit.INSTANCE;
                break;
            case 12:
                SQLiteStatement artistStatement = ((SQLiteConnection) obj).prepare("SELECT COUNT(DISTINCT artist_id) FROM albumartist_albums");
                try {
                    // Null when the query returns no row or a NULL count; otherwise the long is
                    // narrowed to int. Kind 13 follows the same rule for genres.
                    Integer artistCount = !artistStatement.step() || artistStatement.isNull(0) ? null : Integer.valueOf((int) artistStatement.getLong(0));
                    result = artistCount;
                } finally {
                    artistStatement.close();
                }
                break;
            case 13:
                SQLiteStatement genreStatement = ((SQLiteConnection) obj).prepare("SELECT COUNT(DISTINCT genre_id) FROM genres");
                try {
                    Integer genreCount = !genreStatement.step() || genreStatement.isNull(0) ? null : Integer.valueOf((int) genreStatement.getLong(0));
                    result = genreCount;
                } finally {
                    genreStatement.close();
                }
                break;
            default:
                // Only queue rows whose queue_track_id matches a song_id are counted and have
                // their track_duration summed.
                SQLiteStatement queueStatement = ((SQLiteConnection) obj).prepare("SELECT COUNT(queue_id) AS trackCount,\n                         SUM(track_duration) AS totalDuration\n                  FROM queue_table INNER JOIN tracks\n                  ON queue_track_id = song_id");
                try {
                    result = null;
                    // Null if no row comes back. Otherwise both columns are narrowed from long to
                    // int before QueueStats is built.
                    if (queueStatement.step()) {
                        result = new QueueStats(
                        (int) queueStatement.getLong(0),
                        (int) queueStatement.getLong(1));
                    }
                } finally {
                    queueStatement.close();
                }
                break;
        }
        return result;
    }
}
