/*
 * Seeks the cast receiver to a fixed position through the player's remote client. It does nothing
 * when getRemoteClient returns null, and the int position is passed into MediaSeekOptions as
 * given.
 */
package app.cast2;

import app.functions.ActionCallback;

import kotlin.Unit;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class SeekAction implements ActionCallback<Unit> {
    public final CastPlayer player;
    public final int position;

    public SeekAction(CastPlayer player, int position) {
        this.player = player;
        this.position = position;
    }

    @Override
    public final Unit invoke() {
        RemoteMediaClient client = this.player.getRemoteClient();
        if (client != null) {
            client.seek((new MediaSeekOptions.Builder()).setPosition(this.position).build());
        }

        return Unit.INSTANCE;
    }
}
