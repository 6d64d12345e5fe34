package prirelor.gmmp.core;

import android.content.Context;

import prirelor.gmmp.data.model.CueSheetTrack;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.util.Logger;

/**
 * The playback service's player: the current and the prepared next track, on the PlayerManager
 * (the audio engine, or Android's MediaPlayer). It tells the service when a track ended, when it
 * moved on to the next track by itself, and when it stopped. Positions are milliseconds within
 * the track (a cue sheet track counts from its own start).
 */
public class PlaybackEngine {
    private static final String TAG = "PlaybackEngine";

    private final TaskProcessor taskProcessor = new TaskProcessor();
    private PlayerManager player;
    private MediaTrack currentTrack;
    private MediaTrack nextTrack;
    private float volume = 1.0f;
    private boolean enabled = true;

    private PlayerListener playerListener;
    private QueueListener queueListener;
    private TrackListener trackListener;
    private SessionListener sessionListener;

    public PlaybackEngine(Context context, ServiceExecutor executor) {
        player = new PlayerManager(context, taskProcessor);
        player.setOnPlaybackCompleteListener(finished -> {
            MediaTrack done = currentTrack;
            MediaTrack started = nextTrack != null && player.getAudioSource() == nextTrack ? nextTrack : null;
            if (started != null) {
                currentTrack = started;
                nextTrack = null;
                if (queueListener != null) {
                    queueListener.onNextTrackStarted(started);
                }
            } else {
                currentTrack = null;
                if (playerListener != null) {
                    playerListener.onCompletion(done);
                }
            }
        });
        player.setOnTransitionCompleteListener(() -> {
            if (nextTrack != null) {
                currentTrack = nextTrack;
                nextTrack = null;
            }
            if (queueListener != null && currentTrack != null) {
                queueListener.onNextTrackStarted(currentTrack);
            }
        });
        player.setOnPlaybackStoppedListener(() -> {
            if (sessionListener != null) {
                sessionListener.onPlaybackStopped();
            }
        });
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setQueueListener(QueueListener listener) {
        queueListener = listener;
    }

    public void setTrackListener(TrackListener listener) {
        trackListener = listener;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    /**
     * The file types the player can play.
     */
    public String[] getSupportedExtensions() {
        String[] types = player != null ? player.getSupportedFiletypes() : null;
        return types != null && types.length > 0 ? types : MusicService.SUPPORTED_EXTENSIONS;
    }

    private static int startOf(MediaTrack track) {
        return track instanceof CueSheetTrack ? ((CueSheetTrack) track).getStartMillis() : 0;
    }

    /**
     * Makes the track the current one (not prepared yet).
     */
    public void load(MediaTrack track) {
        currentTrack = track;
        try {
            player.setAudioSource(track);
        } catch (Exception e) {
            Logger.error(TAG, "Cannot load " + track + ": " + e);
            if (playerListener != null) {
                playerListener.onError("Cannot load " + track);
            }
        }
    }

    public void prepare() {
        prepareAt(0);
    }

    /**
     * Prepares the current track to start at the position.
     */
    public void prepareAt(int position) {
        player.prepare(position + startOf(currentTrack));
        if (player.isPrepared() && trackListener != null) {
            trackListener.onTrackLoaded(currentTrack);
        }
    }

    public boolean isPrepared() {
        return player != null && player.isPrepared();
    }

    public boolean isLoaded(MediaTrack track) {
        return track != null && currentTrack != null && (track == currentTrack || track.matches(currentTrack)) && isPrepared();
    }

    public void start() {
        if (enabled) {
            player.start();
        }
    }

    public void pause() {
        player.pause();
    }

    /**
     * Stops and forgets the current and the next track.
     */
    public void stop() {
        player.stop();
        currentTrack = null;
        nextTrack = null;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekTo(int position) {
        player.seekTo(position + startOf(currentTrack));
    }

    public int getPosition() {
        if (player == null) {
            return 0;
        }
        return Math.max(0, player.getCurrentPosition() - startOf(currentTrack));
    }

    /**
     * The current track's length in milliseconds.
     */
    public int getDuration() {
        if (currentTrack instanceof CueSheetTrack) {
            return currentTrack.getDuration() * 1000;
        }
        return player != null ? player.getDuration() : 0;
    }

    public MediaTrack getCurrentTrack() {
        return currentTrack;
    }

    public MediaTrack getNextTrack() {
        return nextTrack;
    }

    /**
     * The track to play after the current one (null for none); it is prepared ahead so it follows
     * without a gap.
     */
    public void setNextTrack(MediaTrack track) {
        nextTrack = track;
        player.setNextAudioSource(track, startOf(track));
    }

    /**
     * The next track, to start at the position.
     */
    public void setNextTrackAt(MediaTrack track, int position) {
        nextTrack = track;
        player.setNextAudioSource(track, position + startOf(track));
    }

    /**
     * Moves to the track now, fading over when the player can.
     */
    public void crossfadeTo(MediaTrack track) {
        if (track != nextTrack) {
            setNextTrack(track);
        }
        player.transitionToAudioSource(track);
    }

    /**
     * Starts the prepared next track now.
     */
    public void skipToPrepared() {
        MediaTrack next = nextTrack;
        if (next == null) {
            return;
        }
        load(next);
        nextTrack = null;
        prepare();
        start();
    }

    public boolean isTransitioning() {
        return player != null && player.isCrossfading();
    }

    /**
     * Whether looping the queue from its start should stop instead (the queue's only track failed
     * to play).
     */
    public boolean shouldStop() {
        return currentTrack == null && !isPrepared();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float left, float right) {
        volume = Math.max(left, right);
        player.setVolume(left, right);
    }

    /**
     * A disabled engine keeps its tracks but does not start playing (another output plays).
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled && isPlaying()) {
            pause();
        }
    }

    public void setDSPEnabled(boolean enabled) {
        if (player != null) {
            player.setDSPEnabled(enabled);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        taskProcessor.shutdown();
        currentTrack = null;
        nextTrack = null;
    }
}
