/*
 * Loads a media request on the cast receiver. Before loading, it records the window that
 * ProgressHandler measures against: seekOffset is subtracted from reported progress, and progress
 * past pendingPosition counts as a change. The load result gets a MediaResultCallback whose lambda
 * passes a message to player.reportError.
 */
package app.cast2;

import app.functions.ActionCallback;


import kotlin.Unit;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

public final class LoadMediaAction implements ActionCallback<Unit> {
    public final MediaLoadRequestData request;
    public final CastPlayer player;
    public final int startIndex;
    public final int endIndex;

    public LoadMediaAction(CastPlayer player, MediaLoadRequestData request, int startIndex, int endIndex) {
        this.player = player;
        this.request = request;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public final Unit invoke() {
        MediaLoadRequestData request = this.request;
        CastPlayer player = this.player;
        // Set before load is called, so status and progress callbacks that follow the load already
        // see the new offsets.
        player.seekOffset = this.startIndex;
        player.pendingPosition = this.endIndex;
        RemoteMediaClient client = player.getRemoteClient();
        if (client != null) {
            PendingResult result = client.load(request);
            if (result != null) {
                result.setResultCallback(new MediaResultCallback<>(message -> {
                    player.reportError(message);
                    return Unit.INSTANCE;
                }));
            }
        }

        // Runs even without a remote client, so the status callback still re-reads the player
        // state and the playing flag.
        player.statusCallback.onStatusUpdated();
        return Unit.INSTANCE;
    }
}
