package app.cast2;

import java.util.LinkedHashMap;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import app.playback.LifecycleHost;

public abstract class PlayerBase extends LifecycleHost {
    /**
     * Shared by all players. CastPlayer2 takes the first key in insertion order, so the registry
     * needs at least one entry before construction.
     */
    public static final LinkedHashMap<KClass<? extends PlayerBase>, MediaCallFactory> registry = new LinkedHashMap<>();

    // The local player comes first: it is the default player type, and a cast disconnect switches
    // back to it.
    static {
        registry.put(JvmClassMappingKt.getKotlinClass(AudioPlayerController.class), new AudioPlayerControllerFactory());
    }

    public abstract int getDuration();

    public abstract int getPosition();

    public abstract boolean isPlaying();

    public abstract boolean isPrepared();

    public abstract void setAudioSource(AudioSource source, boolean next);

    public abstract void pause();

    public abstract void start();

    public abstract void release();

    public abstract void queueTransition(AudioSource source);

    public abstract void prepare(boolean startWhenPrepared);

    public abstract void seekTo(int position);

    public abstract void setVolume(float volume);

    public abstract void stop();

    /** The next source has become the current one (the player moved on to it by itself). */
    public abstract void advanceSource();
}
