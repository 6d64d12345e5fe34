/*
 * Media session callback that forwards play, pause, stop, skip, seek and queue selection to the
 * playback service. It also routes media button intents into the session and owns the session
 * until release.
 */
package prirelor.gmmp.core;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.session.MediaButtonReceiver;

/**
 * The playback service's media session: media buttons, the lock screen, watches and cars reach
 * the service through it.
 */
public class SessionCallbacks extends MediaSessionCompat.Callback {
    private final MusicService service;
    private MediaSessionCompat session;

    public SessionCallbacks(MusicService service) {
        this.service = service;
        // The session is created and given this callback at construction, so calls can arrive as
        // soon as the object exists.
        session = new MediaSessionCompat(service, "GMMP");
        session.setCallback(this);
    }

    public MediaSessionCompat getMediaSession() {
        return session;
    }

    /**
     * Media button intents go to the session; true when the intent was one.
     */
    public boolean handleIntent(Intent intent) {
        // Intents without the media button action return false, so the caller can handle them
        // itself. After release the session is null and every intent returns false.
        if (session != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            MediaButtonReceiver.handleIntent(session, intent);
            return true;
        }
        return false;
    }

    @Override
    public void onPlay() {
        service.play();
    }

    @Override
    public void onPause() {
        service.pause();
    }

    @Override
    public void onStop() {
        service.stop();
    }

    @Override
    public void onSkipToNext() {
        service.next();
    }

    @Override
    public void onSkipToPrevious() {
        service.previous();
    }

    @Override
    public void onSeekTo(long position) {
        // The position is narrowed from long to int milliseconds for the service.
        service.seekTo((int) position);
    }

    @Override
    public void onSkipToQueueItem(long id) {
        // The queue item id is narrowed to int and handed to skipToTrack.
        service.skipToTrack((int) id);
    }

    public void release() {
        if (session != null) {
            // The session is made inactive before it is released. Setting it to null makes a
            // second release do nothing.
            session.setActive(false);
            session.release();
            session = null;
        }
    }
}
