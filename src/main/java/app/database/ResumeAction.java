package app.database;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import app.cast2.CastPlayer;
import app.functions.ActionCallback;
import kotlin.Unit;

/**
 * Resumes playback on the cast receiver (run on the main thread, as the cast client needs).
 */
public final class ResumeAction implements ActionCallback<Unit> {
    public final CastPlayer player;
    public final int kind;

    public ResumeAction(CastPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        RemoteMediaClient client = player.getRemoteClient();
        // Without a remote client there is nothing to resume.
        if (client != null) {
            client.play();
        }
        return Unit.INSTANCE;
    }
}
