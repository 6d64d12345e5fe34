package app.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;

import app.glide.CoverModel;
import app.media.Track2;

import java.util.concurrent.ExecutionException;
import com.bumptech.glide.Glide;

public final class MediaMetadataHelper {
    public static final void loadAlbumArt(MediaMetadataCompat.b_2 builder, Context context, CoverModel cover) {
        // Requests an 800 by 800 bitmap and blocks the calling thread until it loads.
        d2.f_2 future = Glide.with(context).asBitmap().apply(new com.bumptech.glide.request.RequestOptions().override(800, 800)).load(cover).submit();
        Bitmap bitmap = null;
        try {
            bitmap = (Bitmap) future.get();
        } catch (ExecutionException e) {
        }
        // When the load fails, the key is written with a null bitmap.
        builder.a("android.media.metadata.ALBUM_ART", bitmap);
    }

    public static final void populateMetadata(MediaMetadataCompat.b_2 builder, Track2 track2, Integer num, Integer num2) {
        builder.c("android.media.metadata.MEDIA_ID", String.valueOf(track2.id));
        builder.c("android.media.metadata.TITLE", track2.name);
        builder.c("android.media.metadata.ARTIST", MediaQueries.getArtist(track2));
        builder.c("android.media.metadata.ALBUM", track2.album);
        builder.c("android.media.metadata.GENRE", TextUtils2.format(track2.folder, false));
        builder.c("android.media.metadata.ALBUM_ARTIST", track2.sortAlbum);
        builder.c("android.media.metadata.DISPLAY_DESCRIPTION", track2.album);
        builder.c("android.media.metadata.DISPLAY_SUBTITLE", MediaQueries.getArtist(track2));
        builder.c("android.media.metadata.DISPLAY_TITLE", track2.name);
        // Multiplying by 1000 treats the duration as seconds and stores milliseconds, so 215
        // becomes 215000.
        builder.b(track2.duration * 1000L, "android.media.metadata.DURATION");
        // num2 is written only when num is also given.
        if (num != null) {
            builder.b(num.intValue(), "android.media.metadata.TRACK_NUMBER");
            MediaMetadataCompat.b_2 withTotal;
            if (num2 != null) {
                builder.b(num2.intValue(), "android.media.metadata.NUM_TRACKS");
                withTotal = builder;
            } else {
                withTotal = null;
            }
            // Without a total the track's own number is used
            if (withTotal == null) {
                builder.b(track2.trackNo, "android.media.metadata.TRACK_NUMBER");
            }
        } else {
            builder.b(track2.trackNo, "android.media.metadata.TRACK_NUMBER");
        }
        builder.b(track2.bitrate, "android.media.metadata.YEAR");
        builder.b(track2.mediaType, "android.media.metadata.DISC_NUMBER");
    }
}
