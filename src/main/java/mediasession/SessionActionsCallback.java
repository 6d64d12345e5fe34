package mediasession;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import prirelor.gmmp.playback.service.MusicService;

/**
 * Called when one of the session's action-slot settings changes: rebuilds the session's actions
 * and publishes the position, so the new state reaches the session.
 */
public final class SessionActionsCallback implements Function1<Object, Object> {
    public final MediaSessionCallback callback;

    public SessionActionsCallback(MediaSessionCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object invoke(Object value) {
        callback.buildPlaybackState();
        MusicService service = callback.service;
        callback.positionUpdates.onNext(service != null ? service.getCurrentPosition() : 0);
        return Unit.INSTANCE;
    }
}
