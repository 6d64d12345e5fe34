/*
 * Fills a MediaMetadataCompat.Builder for a track. One method loads cover art through Glide and
 * blocks the calling thread until the load finishes or fails. The other writes the id, titles,
 * artist, album, genre, duration, track numbers and two more numeric fields. The two methods are
 * independent, so callers may run either one or both on the same builder.
 */
package app.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.support.v4.media.MediaMetadataCompat;

import com.bumptech.glide.request.FutureTarget;
import app.media.Track2;

import java.util.concurrent.ExecutionException;
import com.bumptech.glide.Glide;

public final class MediaMetadataHelper {
    public static final void loadAlbumArt(MediaMetadataCompat.Builder builder, Context context, Object cover) {
        // Requests the bitmap at an 800 by 800 target size and gets back a future to wait on.
        FutureTarget future = Glide.with(context).asBitmap().apply(new com.bumptech.glide.request.RequestOptions().override(800, 800)).load(cover).submit();
        // Stays null when the load fails or is interrupted, and ALBUM_ART is then written as null.
        Bitmap bitmap = null;
        try {
            bitmap = (Bitmap) future.get();
        } catch (ExecutionException e) {
            Log.w("MediaMetadataHelper", "Album art load failed", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
        builder.putBitmap("android.media.metadata.ALBUM_ART", bitmap);
    }

    public static final void populateMetadata(MediaMetadataCompat.Builder builder, Track2 track2, Integer num, Integer num2) {
        builder.putString("android.media.metadata.MEDIA_ID", String.valueOf(track2.id));
        builder.putString("android.media.metadata.TITLE", track2.name);
        // The artist and the display subtitle (below) both come from MediaQueries.artistSortKey.
        builder.putString("android.media.metadata.ARTIST", MediaQueries.artistSortKey(track2));
        builder.putString("android.media.metadata.ALBUM", track2.album);
        builder.putString("android.media.metadata.GENRE", TextUtils2.normalizeSeparators(track2.folder, false));
        builder.putString("android.media.metadata.ALBUM_ARTIST", track2.sortAlbum);
        builder.putString("android.media.metadata.DISPLAY_DESCRIPTION", track2.album);
        builder.putString("android.media.metadata.DISPLAY_SUBTITLE", MediaQueries.artistSortKey(track2));
        builder.putString("android.media.metadata.DISPLAY_TITLE", track2.name);
        // Multiplies by the long 1000L, so a stored 245 becomes 245000 and large values do not
        // overflow int.
        builder.putLong("android.media.metadata.DURATION", track2.duration * 1000L);
        // num survives only when num2 is also given. (3, 12) writes track 3 of 12. (3, null)
        // writes 3 and then replaces it with trackNo. A null num writes trackNo, and in both of
        // the last two cases NUM_TRACKS is not written.
        if (num != null) {
            builder.putLong("android.media.metadata.TRACK_NUMBER", num.intValue());
            MediaMetadataCompat.Builder withTotal;
            if (num2 != null) {
                builder.putLong("android.media.metadata.NUM_TRACKS", num2.intValue());
                withTotal = builder;
            } else {
                withTotal = null;
            }
            // Without a total the track's own number is used
            if (withTotal == null) {
                builder.putLong("android.media.metadata.TRACK_NUMBER", track2.trackNo);
            }
        } else {
            builder.putLong("android.media.metadata.TRACK_NUMBER", track2.trackNo);
        }
        builder.putLong("android.media.metadata.YEAR", track2.bitrate);
        builder.putLong("android.media.metadata.DISC_NUMBER", track2.mediaType);
    }
}
