/*
 * Queues the album that comes after the now-playing track's album. It reads the current track from
 * a sticky bus event and looks up that track's album id in the database. It then lists the albums
 * in the caller's order and finds that album's position. Finally it dispatches a queue action for
 * the album that follows. The lifecycle callbacks have empty bodies, so nothing must be called
 * before playAlbum.
 */
package app.library4;

import app.media.Release;
import app.media.Track;

import app.query.TrackColumn;
import app.query.ArtistColumn;
import app.query.AlbumColumn;


import app.library.dao.AlbumDao;
import app.coroutine.MediaUtils;
import app.event.CurrentTrackEvent;
import app.helpers.LogTagged;
import app.playback.LifecycleCallbacks;
import app.util.AppUtils;
import kotlin.Unit;
import app.media3.MediaActions;
import app.albums2.EmptyQuery;
import app.database.schema.Migrations;
import app.database.schema.MigrationV0To9;
import app.database.schema.MigrationV9To22;

import org.greenrobot.eventbus.EventBus;
import app.events.EventSubscriber;

import data.model.Track2;

import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.playback.service.MusicService;

import java.util.Iterator;
import java.util.List;

import query.QueryBuilder;
import query.QueryParams;

import app.collections.ArrayUtils;
import app.collections.ListUtils;

import android.content.Context;

public final class PlayAlbumAction implements LifecycleCallbacks, LogTagged, EventSubscriber {
    // app.events.EventSubscriber
    public final void onEvent(Object obj) {
        throw null;
    }

    @Override // app.helpers.LogTagged
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.defaultLogTag(this);
    }

    @Override // app.playback.LifecycleCallbacks
    public final void onStart(Context context) {
    }

    @Override // app.playback.LifecycleCallbacks
    public final void onCreate(Context context) {
    }

    @Override // app.playback.LifecycleCallbacks
    public final void onStop(Context context) {
    }

    @Override // app.playback.LifecycleCallbacks
    public final void onDestroy(Context context) {
    }

    // Queues the album that follows the current track's album in the given sort order
    public final void playAlbum(MusicService musicService, List list) {
        // A sticky event returns the last posted current track without subscribing; with none
        // posted the method ends without doing anything.
        CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        app.media.Track2 track = null;
        if (currentTrackEvent != null) {
            track = currentTrackEvent.currentTrack;
        }
        MigrationV9To22 migrationV9To22 = Migrations.MIGRATION_9_22;
        MigrationV0To9 migrationV0To9 = Migrations.MIGRATION_0_9;
        int i = 0;
        Long l;
        if (track != null) {
            GMDatabase db = GMDatabase.getInstance(musicService.getApplicationContext());
            // The track is read again by id to get its album id, and a track absent from the
            // database also ends the call silently.
            Track2 findTrack = db.trackRepository().findTrack(MediaUtils.equalsCondition(TrackColumn.ID, track.id));
            if (findTrack != null) {
                l = findTrack.albumId;
            } else {
                l = null;
            }
        } else {
            l = null;
        }
        // The warning below is reached only when an album id was found, so the earlier exits leave
        // no log entry.
        if (l != null) {
            long longValue = l.longValue();
            GMDatabase db = GMDatabase.getInstance(musicService.getApplicationContext());
            AlbumDao albumDao = db.albumDao();
            // The caller's list is passed as the third argument of the query parameters, and it
            // sets the order in which the albums are listed.
            QueryParams queryParams = new QueryParams((List) ArrayUtils.asList(new Object[]{ArtistColumn.ARTIST, AlbumColumn.ALBUM}), null, list, null, 0, null, 0, 122);
            List<Release> releases = (List) albumDao.queryList(QueryBuilder.albumsQuery(queryParams));
            Iterator<Release> it = releases.iterator();
            // Linear search for the current album's position, leaving i at -1 when no listed album
            // has that id.
            while (true) {
                if (!it.hasNext()) {
                    i = -1;
                    break;
                } else if (it.next().id == longValue) {
                    break;
                } else {
                    i++;
                }
            }
            Number index = i;
            if (i < 0) {
                index = null;
            }
            // If the current album is at index 2, the album at index 3 is fetched; a current album
            // that is last or absent gives no next release.
            Release nextRelease = index != null ? ListUtils.getOrNull(index.intValue() + 1, releases) : null;
            Unit unit;
            if (nextRelease != null) {
                MediaActions.dispatchQueueAction(0, 4, nextRelease, new EmptyQuery(), musicService, false);
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }
            // A null unit means no next release was found, which covers both an album missing from
            // the list and the last album.
            if (unit == null) {
                AppUtils.logWarning(this, "Cannot find album to play", null, 2);
            }
            return;
        }
    }
}
