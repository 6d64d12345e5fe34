/*
 * Binds a screen to the music service through its MusicServiceConnection superclass and relays
 * connection events to two listener lists. MusicServiceListener entries get onServiceConnected
 * then onServiceChanged, while ServiceListener entries get onMusicServiceChanged. start and stop,
 * or onStart and onStop, bind and unbind. release unbinds, empties both lists and calls destroy().
 * A listener added while a service is bound is called at once, so one that registers late still
 * learns of the service.
 */
package prirelor.gmmp.core;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * The service connection of a screen: bound while the screen is started, and telling the
 * screen's fragments when the service connects or goes.
 */
public class ActivityLifecycleHelper extends MusicServiceConnection {
    /**
     * Kept in add order with no duplicates; every notification loop walks a copy, so a listener
     * may add or remove listeners from inside its callback.
     */
    private final ArrayList<MusicServiceListener> serviceListeners = new ArrayList<>();
    private final ArrayList<ServiceListener> listeners = new ArrayList<>();

    public ActivityLifecycleHelper(Context context) {
        super(context);
    }

    public void start() {
        bindTo();
    }

    public void stop() {
        unbindFrom();
    }

    public void onStart() {
        start();
    }

    public void onStop() {
        stop();
    }

    public void onDestroy() {
        release();
    }

    /**
     * Unbinds if still bound and forgets the listeners and the context.
     */
    public void release() {
        unbindFrom();
        serviceListeners.clear();
        listeners.clear();
        destroy();
    }

    public MusicService getMusicService() {
        return get();
    }

    public MusicService getService() {
        return get();
    }

    /**
     * A listener added while the service is connected is told at once.
     */
    public void addListener(MusicServiceListener listener) {
        addServiceListener(listener);
    }

    public void removeListener(MusicServiceListener listener) {
        removeServiceListener(listener);
    }

    public void addServiceListener(MusicServiceListener listener) {
        // A repeat add leaves the list unchanged but still fires the callbacks again when the
        // service is bound.
        if (!serviceListeners.contains(listener)) {
            serviceListeners.add(listener);
        }
        MusicService service = get();
        if (service != null) {
            // Same order as in onServiceConnected: connected first, then changed.
            listener.onServiceConnected(service);
            listener.onServiceChanged(service);
        }
    }

    public void removeServiceListener(MusicServiceListener listener) {
        serviceListeners.remove(listener);
    }

    public void addListener(ServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        MusicService service = get();
        if (service != null) {
            listener.onMusicServiceChanged(service);
        }
    }

    public void removeListener(ServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the service listeners that playback changed.
     */
    public void notifyPlaybackUpdate() {
        // Only serviceListeners are told; ServiceListener entries get no playback callback.
        for (MusicServiceListener listener : new ArrayList<>(serviceListeners)) {
            listener.onPlaybackUpdate();
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The superclass runs first so that get() already returns the newly bound service when
        // listeners are called.
        super.onServiceConnected(className, binder);
        MusicService service = get();
        for (MusicServiceListener listener : new ArrayList<>(serviceListeners)) {
            listener.onServiceConnected(service);
            listener.onServiceChanged(service);
        }
        for (ServiceListener listener : new ArrayList<>(listeners)) {
            listener.onMusicServiceChanged(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        super.onServiceDisconnected(className);
        // There is no disconnected counterpart to onServiceConnected; the change callbacks fire
        // with null instead.
        for (MusicServiceListener listener : new ArrayList<>(serviceListeners)) {
            listener.onServiceChanged(null);
        }
        for (ServiceListener listener : new ArrayList<>(listeners)) {
            listener.onMusicServiceChanged(null);
        }
    }
}
