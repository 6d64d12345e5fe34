/*
 * Rx function that, given a Playable, queries the track database for that track's URI and rating,
 * blocking until the query yields its first list.
 */
package app.util;


import app.collections.ArrayUtils;
import app.library.dao.TrackRepository;
import app.media.Playable;
import app.query.TrackColumn;
import app.coroutine.MediaUtils;
import query.QueryParams;
import query.Projection;
import io.reactivex.rxjava3.functions.Function;

import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.playback.service.MusicService;

import java.util.List;

public final class TrackUriLoader<T, R> implements Function {
    public final MusicService musicService;

    public TrackUriLoader(MusicService musicService) {
        this.musicService = musicService;
    }

    // Loads the URI and rating columns of the given track.
    @Override
    public final Object apply(Object obj) {
        Playable track = (Playable) obj;
        // Creates the shared database on first use.
        GMDatabase database = GMDatabase.getInstance(this.musicService.getApplicationContext());
        TrackRepository trackDao = database.trackDao();
        List columns = ArrayUtils.toList(new TrackColumn[]{TrackColumn.URI, TrackColumn.RATING});
        // Only rows whose ID equals the playable's ID match.
        Projection selection = MediaUtils.allOf(MediaUtils.equalTo(TrackColumn.ID, track.getId()));
        // Waits on the calling thread; emissions after the first list are not observed.
        return (List) trackDao.observeTracks(new QueryParams(columns, selection, null, null, 0, null, 0, 124)).blockingFirst();
    }
}
