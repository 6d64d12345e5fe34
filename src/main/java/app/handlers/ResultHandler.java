package app.handlers;

import android.os.Bundle;

import app.event.DetailsArtEvent;
import app.media.Release;
import app.nav.screens.AlbumDetailsAltPage;
import app.nav.screens.NavigationEntry;
import app.util5.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the result of a background lookup on the main thread; kind says what to do with it.
 * Kind 15 (AlbumInfoAction): the album of the current track, whose details screen is opened.
 * A placeholder album with id -1 (no row found) opens nothing.
 */
public final class ResultHandler implements Function1<Object, Object> {
    public final int kind;

    public ResultHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object result) {
        if (this.kind == 15) {
            Release album = (Release) result;
            if (album.id != -1L) {
                // the art goes out before the entry, as for the other details screens
                EventBus.getDefault().post(new DetailsArtEvent(album.coverUrl));
                NavigationEntry entry = new AlbumDetailsAltPage();
                Bundle bundle = new Bundle();
                AppUtils.writeAlbum(bundle, album);
                entry.arguments = bundle;
                EventBus.getDefault().post(entry);
            }
        }
        return Unit.INSTANCE;
    }
}
