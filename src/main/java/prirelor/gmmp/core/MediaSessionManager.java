/*
 * Publishes playback state and the current track's metadata to the service's media session. Each
 * notify method maps to one state and goes through publish, which fetches the session from the
 * service on every call, so with no session every call does nothing. After release the queue is
 * dropped, and only the state is published, without metadata.
 */
package prirelor.gmmp.core;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import prirelor.gmmp.data.model.MediaTrack;

/**
 * Keeps the media session's playback state and track in step with the player.
 */
public class MediaSessionManager {
    /**
     * Transport actions sent with every state, so controllers can offer play, pause, skips, stop,
     * seek and queue item selection.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;

    private final MusicService service;
    private PlayQueue queue;

    public MediaSessionManager(MusicService service, PlayQueue queue) {
        this.service = service;
        this.queue = queue;
    }

    private MediaSessionCompat session() {
        return service.sessionCallbacks != null ? service.sessionCallbacks.getMediaSession() : null;
    }

    private void publish(int state) {
        MediaSessionCompat session = session();
        if (session == null) {
            return;
        }
        // The session is active for every state except stopped.
        session.setActive(state != PlaybackStateCompat.STATE_STOPPED);
        // The position comes from the service; the speed is given as 1.0 for every state, paused
        // included.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, service.getPosition(), 1.0f)
                .build());
        // Metadata is only sent when there is a current track.
        MediaTrack track = queue != null ? queue.getCurrentTrack() : null;
        if (track != null) {
            // The duration is multiplied by 1000, from seconds to milliseconds: 245 becomes
            // 245000.
            session.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtist())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.getAlbum())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.getDuration() * 1000L)
                    .build());
        }
    }

    public void notifyPlaying() {
        publish(PlaybackStateCompat.STATE_PLAYING);
    }

    public void notifyResumed() {
        publish(PlaybackStateCompat.STATE_PLAYING);
    }

    public void notifyPaused() {
        publish(PlaybackStateCompat.STATE_PAUSED);
    }

    public void notifySkipping() {
        publish(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
    }

    public void notifyStopped() {
        publish(PlaybackStateCompat.STATE_STOPPED);
    }

    public void release() {
        queue = null;
    }
}
