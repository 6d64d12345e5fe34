/*
 * Shows album info for the track that is playing. execute reads the sticky CurrentTrackEvent and
 * looks the album up by the track's id on the io scheduler. The result goes to a ResultHandler on
 * the main thread. When no track is playing, nothing is queried or delivered.
 */
package app.action;

import android.content.Context;

import app.event.CurrentTrackEvent;
import app.handlers.ResultHandler;
import app.helpers.ObservableUtils;
import app.media.Release;
import app.media.Track2;
import app.menu2.SelectionSource;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class AlbumInfoAction implements MediaAction, SelectionSource {
    public final Context context;

    public AlbumInfoAction(Context context) {
        this.context = context;
    }

    @Override
    public final void execute() {
        Track2 currentTrack;
        CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        if (currentTrackEvent != null) {
            currentTrack = currentTrackEvent.currentTrack;
        } else {
            currentTrack = null;
        }
        // A missing sticky event and an event with a null track both end the call here, with no
        // side effects.
        if (currentTrack != null) {
            Single subscribeOn = Single.just(currentTrack).subscribeOn(Schedulers.io());
            Function mapper = new Function() {
                @Override
                public final Object apply(Object playable) {
                    Track2 track = (Track2) playable;
                    Context context = AlbumInfoAction.this.context;
                    GMDatabase gmdatabase = GMDatabase.getInstance(context);
                    Release album = gmdatabase.getCacheDao().getAlbumById(track.id);
                    // RxJava's map fails the Single when the mapper returns null, so a missing
                    // album is replaced by a Release with id -1, and the handler receives that
                    // instead.
                    return album == null ? new Release(-1L) : album;
                }
            };
            ObservableUtils.subscribeSink(new SingleMap<>(subscribeOn, mapper).observeOn(AndroidSchedulers.mainThread()), new ResultHandler(15));
        }
    }

    @Override
    public final int getSelectedIndex() {
        // Returns the album_info string resource id, not a list position.
        return R.string.album_info;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
