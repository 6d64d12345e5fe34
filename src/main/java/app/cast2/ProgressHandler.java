/*
 * Receives cast progress and updates the CastPlayer: progress minus seekOffset becomes
 * currentIndex. Passing pendingPosition submits an ActionRunnable; for example, offset 3000 and
 * progress 3500 give index 500.
 */
package app.cast2;

import work.ActionRunnable;

import app.util.AppUtils;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class ProgressHandler implements RemoteMediaClient.ProgressListener {
    public final CastPlayer player;

    public ProgressHandler(CastPlayer player) {
        this.player = player;
    }

    @Override
    public final void onProgressUpdated(long progress, long duration) {
        // The narrowing cast keeps the low 32 bits, so values above Integer.MAX_VALUE wrap.
        int position = (int) progress;
        CastPlayer player = this.player;
        player.currentIndex = position - player.seekOffset;
        player.playbackPosition = (int) duration;
        if (position > player.pendingPosition) {
            AppUtils.logDebug(player, "Chapter changed");
            player.executor.submit(new ActionRunnable(player, 5));
        }

    }
}
