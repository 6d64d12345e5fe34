/*
 * Reacts to cast media status updates by submitting work to the player's executor, chosen by
 * player state and idle reason, and copies the client's playing flag into player.playing.
 * lastIdleReason makes one idle episode submit work once per distinct reason, and any non-idle
 * update clears it.
 */
package app.cast2;

import jobs.IdleRunnable;

import app.callbacks.SafeRunnable;
import app.callbacks2.DeferredRunnable;
import app.event.SeekPosition;
import work.ActionRunnable;
import app.tasks.TaskRunnable;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.concurrent.ExecutorService;

public final class StatusCallback extends RemoteMediaClient.Callback {
    public int lastIdleReason;
    public final CastPlayer player;

    public StatusCallback(CastPlayer player) {
        // -9999 is a sentinel outside the range of Cast idle reasons, so the first idle report
        // always counts as a change.
        this.lastIdleReason = -9999;
        this.player = player;
    }

    @Override
    public final void onStatusUpdated() {
        super.onStatusUpdated();
        Integer idleReason = null;
        RemoteMediaClient client = this.player.getRemoteClient();
        Integer playerState;
        if (client != null) {
            playerState = client.getPlayerState();
        } else {
            playerState = null;
        }

        CastPlayer player = this.player;
        ExecutorService executor = player.executor;
        if (playerState != null && playerState == 1) {
            client = player.getRemoteClient();
            if (client != null) {
                idleReason = client.getIdleReason();
            }

            int reason = this.lastIdleReason;
            // React only when the idle reason changes
            if (idleReason == null || reason != idleReason) {
                // A null reason is stored as the sentinel, so when the client is lost every update
                // submits a TaskRunnable again.
                if (idleReason != null) {
                    reason = idleReason;
                } else {
                    reason = -9999;
                }

                this.lastIdleReason = reason;
                // Reason 1 is MediaStatus.IDLE_REASON_FINISHED and 4 is IDLE_REASON_ERROR; every
                // other reason takes the TaskRunnable path.
                if (idleReason != null && idleReason == 1) {
                    executor.submit(new IdleRunnable(player, 5));
                } else if (idleReason != null && idleReason == 4) {
                    executor.submit(new DeferredRunnable(player, 4));
                } else {
                    executor.submit(new TaskRunnable(player, 5));
                }
            }
        } else if (playerState == null || playerState != 2) {
            if (playerState != null && playerState == 3 || playerState != null && playerState == 4) {
                if (SeekPosition.getPosition() == 2) {
                    executor.submit(new ActionRunnable(player, 9));
                }
            }
        } else if (SeekPosition.getPosition() != 2) {
            executor.submit(new SafeRunnable(player, 6));
        }

        // Resetting on any non-idle update lets the next idle episode react even when it repeats
        // the previous reason.
        client = player.getRemoteClient();
        if (client == null || client.getPlayerState() != 1) {
            this.lastIdleReason = -9999;
        }

        client = player.getRemoteClient();
        boolean playing;
        if (client != null) {
            playing = client.isPlaying();
        } else {
            playing = false;
        }

        player.playing = playing;
    }
}
