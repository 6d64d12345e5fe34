/*
 * Starts artist-art selection for the current item. It posts a progress event, merges a searching
 * placeholder into the state, then looks up the item's artist in the library database. When the
 * artist is found, it merges a current-track entry and hands the item to RouteScanner on the main
 * thread, which runs the art searches. When it is not found, it turns the progress indicator off
 * itself. The database lookup runs on whichever thread calls run().
 */
package app.library3;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import app.events.EventSubscriber;
import app.coroutine.MediaUtils;
import app.event.ProgressBarEvent;
import app.library.dao.LibraryDao;
import app.media.AppUtils;
import app.media.ArtistArt;
import app.media.Episode;
import app.actions.ResourceUtils;
import prirelor.gmmp.R;
import app.query.ArtistColumn;
import app.query.ArtistSearchColumn;

import data.model.Track;

import prirelor.gmmp.data.database.GMDatabase;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public final class NowPlayingLoader implements Runnable {
    public final ArtistArtSelectorController host;
    public final ArtistArtSelectorState model;
    public final LifecycleOwner lifecycleOwner;

    public NowPlayingLoader(ArtistArtSelectorController viewHost, ArtistArtSelectorState model, LifecycleOwner lifecycleOwner) {
        this.host = viewHost;
        this.model = model;
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public final void run() {
        ProgressBarEvent msg = new ProgressBarEvent(true);
        EventSubscriber.EventSubscriberRegistry.post(msg);

        // The placeholder has an empty path and the searching label, so the list shows something
        // while the lookup runs.
        List current = AppUtils.wrapInList(new ArtistArt("", ResourceUtils.getString(R.string.searching_artist_art), null));
        this.model.mergeArtists(current);

        Episode nowplaying = this.model.getArtist();
        Disposable handle;

        Context cont = this.host.context;
        // Builds the database on first use and stores it in GMDatabase.instance for later callers.
        GMDatabase db = GMDatabase.getInstance(cont);

        LibraryDao dao = db.getGenreDao();
        ArtistSearchColumn col = ArtistSearchColumn.ID;

        long artistID = nowplaying.id;

        // Tries the sorted artist search by ID first, then falls back to the plain artist lookup
        // with the same ID.
        Track artistTrack = dao.findArtistSorted(MediaUtils.equalsCondition(col, artistID));

        if(artistTrack == null) {
            artistTrack = dao.findArtist(MediaUtils.equalsCondition(ArtistColumn.ID, artistID));
        }

        // When both lookups miss, nowplaying becomes null, and no scan is scheduled.
        if(artistTrack != null) {
            nowplaying = artistTrack.toLibraryItem();
        }
        else {
            nowplaying = null;
        }

        if(nowplaying != null) {
            String desc = nowplaying.description;
            // A null description becomes an empty string for the entry's first argument.
            ArtistArt meta = new ArtistArt(desc == null ? "" : desc, this.host.getString(R.string.current_track), null);

            List<ArtistArt> mergesuccess = AppUtils.wrapInList(meta);
            this.model.mergeArtists(mergesuccess);

            // The progress indicator is left on here; RouteScanner's completion action is what
            // turns it off.
            handle = AndroidSchedulers.mainThread().scheduleDirect(new RouteScanner(this.host, nowplaying, this.lifecycleOwner, this.model));
        }
        else {
            handle = null;
        }

        // Only the no-artist path reaches this with a null handle, so it clears the progress
        // posted at the start, because no scan will.
        if(handle == null) {
            EventSubscriber.EventSubscriberRegistry.post(new ProgressBarEvent(false));
        }
    }
}
