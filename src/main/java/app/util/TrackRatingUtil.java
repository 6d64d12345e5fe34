/*
 * Writes a new track rating to the database row and to the audio file's tag. rateTrackById loads
 * the track, stops when the rating is unchanged, updates the row, writes the tag and then posts a
 * NameHolder event with the track URI on the default EventBus. Tag files are opened through the
 * URI StorageUtil picks, so removable storage goes through its granted document URI.
 */
package app.util;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import org.greenrobot.eventbus.EventBus;
import app.cache.TrackMap;
import data.model.Track2;
import app.event.GenericEvent;
import app.event.NameHolder;
import app.event.SeekPosition;
import app.media2.FileUtils;
import app.util3.DebugLog;
import app.query.TrackColumn;
import app.coroutine.MediaUtils;
import app.text.Strings;
import app.tags.AudioTag;
import app.tags.AudioTagCache;

import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.util.Date;
import java.util.HashSet;

public final class TrackRatingUtil {

    // Returns the track with the new rating, or null when it is missing or already rated so.
    public static Track2 setTrackRating(Context context, long id, int rating) {
        GMDatabase database = GMDatabase.getInstance(context);
        Track2 track = database.trackDao().findTrack(MediaUtils.equalTo(TrackColumn.ID, id));
        // A missing track and an unchanged rating both give null, which makes rateTrackById stop
        // before any write or event.
        if (track != null && track.rating != rating) {
            track.rating = rating;
            track.dateUpdated = new Date();
            return track;
        }
        return null;
    }

    public static void writeRatingToTrack(Context context, Track2 track, int rating, int playbackState) {
        // For ogg, opus and wma files the tag write sits between action 2 and action 400, followed
        // by action 1 only when playbackState is 2; other formats are written directly.
        if (kotlin.collections.ArraysKt.contains(new String[]{"ogg", "opus", "wma"}, Strings.lowercase("getDefault(...)", FileUtils.getExtension(new File(track.uri)), "toLowerCase(...)"))) {
            GenericEvent.postAction(2);
            writeRatingTag(context, rating, track.uri);
            GenericEvent.postAction(400);
            if (playbackState == 2) {
                GenericEvent.postAction(1);
                return;
            }
            return;
        }
        writeRatingTag(context, rating, track.uri);
    }

    public static void rateTrackById(Context context, long id, int rating) {
        Track2 track = setTrackRating(context, id, rating);
        if (track == null) {
            return;
        }
        GMDatabase database = GMDatabase.getInstance(context);
        database.trackDao().update(new Track2[]{track});
        // The row is saved before the tag write, so a failed tag write leaves the database already
        // changed.
        writeRatingToTrack(context, track, rating, SeekPosition.getPosition());
        EventBus.getDefault().post(new NameHolder(track.uri));
    }

    public static void writeRatingTag(Context context, int rating, String path) {
        try {
            File file = new File(path);
            HashSet grantedUris = StorageUtil.grantedTreeUris;
            ParcelFileDescriptor descriptor = context.getContentResolver()
                    .openFileDescriptor(StorageUtil.getDocumentFileFor(context, file).getUri(), "rw");
            if (descriptor != null) {
                try {
                    TrackMap tagCache = AudioTagCache.CACHE;
                    int fd = descriptor.getFd();
                    String extension = AppUtils.afterLastDot(path);
                    AudioTag tag = AudioTagCache.factory.createWriteableTag(fd, extension, true);
                    try {
                        tag.setRating(rating);
                        tag.save();
                    } finally {
                        // The tag is closed even when saving fails, then the descriptor in the
                        // outer finally.
                        tag.close();
                    }
                } catch (Exception e) {
                    // Tag errors are logged and swallowed; a failure to open the descriptor is
                    // instead rethrown unchanged below.
                    DebugLog.logErrorWithCause("Rating", e.getMessage(), e);
                    return;
                } finally {
                    descriptor.close();
                }
                return;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
