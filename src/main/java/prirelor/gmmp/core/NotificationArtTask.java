/*
 * Resolves the album art file for a track and asks Glide for bitmaps of it: a 128 pixel one for
 * the normal notification layout, and a 512 pixel one only when an expanded layout is given. Both
 * pending results go to the service, then the notification is refreshed.
 */
package prirelor.gmmp.core;

import android.widget.RemoteViews;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import java.io.File;
import prirelor.gmmp.data.art.AlbumNameFormatter;
import prirelor.gmmp.data.art.cache.ArtFile;
import prirelor.gmmp.data.model.MediaTrack;

/**
 * Loads the track's album art for the notification and shows it.
 */
public class NotificationArtTask implements Runnable {
    private final MusicService service;
    private final MediaTrack track;
    private final RemoteViews contentView;
    private final RemoteViews bigContentView;

    public NotificationArtTask(MusicService service, MediaTrack track, RemoteViews contentView, RemoteViews bigContentView) {
        this.service = service;
        this.track = track;
        this.contentView = contentView;
        this.bigContentView = bigContentView;
    }

    @Override
    public void run() {
        FutureTarget small = null;
        FutureTarget big = null;
        String art = new ArtFile(service, AlbumNameFormatter.format(service, track), track).getPath();
        // Without an art path both targets stay null and are still passed to the service, so the
        // art update and refresh run anyway.
        if (art != null) {
            Object model = new File(art);
            // The application context is used, so the loads are not tied to a screen's lifecycle.
            small = Glide.with(service.getApplicationContext()).asBitmap().load(model).submit(128, 128);
            if (bigContentView != null) {
                big = Glide.with(service.getApplicationContext()).asBitmap().load(model).submit(512, 512);
            }
        }
        service.updateAlbumArt(contentView, bigContentView, small, big);
        service.updateNotification();
    }
}
