package ui.library;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import app.cast2.CastPlayer;
import app.functions.ActionCallback;
import kotlin.Unit;

/**
 * Stops playback on the cast receiver (run on the main thread, as the cast client needs).
 */
public final class StopAction implements ActionCallback<Unit> {
    public final CastPlayer player;
    public final int kind;

    public StopAction(CastPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        RemoteMediaClient client = player.getRemoteClient();
        if (client != null) {
            client.stop();
        }
        return Unit.INSTANCE;
    }
}
