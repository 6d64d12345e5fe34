package app.database;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import app.cast2.CastPlayer;
import app.functions.ActionCallback;
import kotlin.Unit;

/**
 * Lets go of the cast receiver: stops its playback and stops listening to its status.
 */
public final class ReleaseAction implements ActionCallback<Unit> {
    public final CastPlayer player;
    public final int kind;

    public ReleaseAction(CastPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        RemoteMediaClient client = player.getRemoteClient();
        if (client != null) {
            client.unregisterCallback(player.statusCallback);
            client.stop();
        }
        return Unit.INSTANCE;
    }
}
