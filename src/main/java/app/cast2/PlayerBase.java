package app.cast2;

import java.util.LinkedHashMap;

import app.playback.LifecycleHost;

public abstract class PlayerBase extends LifecycleHost {
    /**
     * Shared by all players. CastPlayer2 takes the first key in insertion order, so the registry
     * needs at least one entry before construction.
     */
    public static final LinkedHashMap registry = new LinkedHashMap();

    public abstract int getDuration();

    public abstract int getPosition();

    public abstract boolean isMuted();

    public abstract boolean isLive();

    public abstract void load(AudioSource source, boolean start);

    public abstract void pause();

    public abstract void play();

    public abstract void reset();

    public abstract void setListener(AudioSource source);

    public abstract void setMuted(boolean muted);

    public abstract void setStreamType2(int streamType);

    public abstract void setVolume(float volume);

    public abstract void stop();
}
