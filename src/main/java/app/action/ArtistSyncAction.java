/*
 * Gathers tag and database details for one playable and hands them to an ActionHandler on the main
 * thread. The target is the artist field if a caller set it, otherwise the sticky current track;
 * with neither, execute does nothing. On the io scheduler the mapper looks up the library row
 * (skipped for streams) and the cached audio tag for the file path, and emits both as a Pair. The
 * field is read once per execute, so setting it afterwards only affects the next call.
 */
package app.action;

import android.content.Context;

import app.events.EventSubscriber;
import app.cache.TrackMap;
import app.functions.ActionHandler;
import app.coroutine.MediaUtils;
import app.event.CurrentTrackEvent;
import app.helpers.LogTagged;
import app.helpers.ObservableUtils;
import app.media.Playable;
import app.media.Stream;
import app.menu2.SelectionSource;
import app.player3.ContextProvider;
import app.query.TrackColumn;
import app.tags.AudioTag;
import app.tags.AudioTagCache;

import data.model.Track2;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class ArtistSyncAction implements MediaAction, SelectionSource, LogTagged, EventSubscriber {
    public Playable artist;
    public final ContextProvider host;

    public ArtistSyncAction(ContextProvider host) {
        this.host = host;
    }

    @Override
    public final void execute() {
        // A non-null artist takes priority over the playing track.
        Playable playable = this.artist;
        if (playable == null) {
            CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
            playable = currentTrackEvent != null ? currentTrackEvent.currentTrack : null;
            if (playable == null) {
                return;
            }
        }
        Single subscribeOn = Single.just(playable).subscribeOn(Schedulers.io());
        Function mapper = new Function() {
            @Override
            public final Object apply(Object playable2) {
                Track2 dbTrack;
                Playable it = (Playable) playable2;
                // Streams get no library lookup, so the Pair's second value is null for them; any
                // other playable is matched by equality on the ID column.
                if (!(it instanceof Stream)) {
                    Context context = ArtistSyncAction.this.host.getHostContext();
                    GMDatabase gmdatabase = GMDatabase.getInstance(context);
                    dbTrack = gmdatabase.getLyricsDao().findTrack(MediaUtils.equalsCondition(TrackColumn.ID, it.getId()));
                } else {
                    dbTrack = null;
                }
                TrackMap<String, Pair<AudioTag, Long>> trackMap = AudioTagCache.CACHE;
                AudioTag tag = AudioTagCache.getTag(it.getPath());
                // Wrapping both lookups in a Pair keeps the mapper's result non-null whatever the
                // lookups return, so a missing row does not fail the Single.
                return new Pair<>(tag, dbTrack);
            }
        };
        ObservableUtils.subscribeSink(new SingleMap<>(subscribeOn, mapper).observeOn(AndroidSchedulers.mainThread()), new ActionHandler(this, 9));
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.defaultTag(this);
    }

    @Override
    public final int getSelectedIndex() {
        return R.string.track_info;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
