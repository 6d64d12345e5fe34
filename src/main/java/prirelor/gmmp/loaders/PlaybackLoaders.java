package prirelor.gmmp.loaders;

import android.content.Context;

import com.bumptech.glide.Glide;

import core.AppContext;

/**
 * The image loads of the main screen's pages: paused while the screen switches pages (so the
 * switch is not held up), resumed after; a page just added counts its loads from then on.
 */
public class PlaybackLoaders {
    private static PlaybackLoaders instance;

    private int pauseCount;
    private int fragmentsAdded;

    public static synchronized PlaybackLoaders getInstance() {
        if (instance == null) {
            instance = new PlaybackLoaders();
        }
        return instance;
    }

    private static Context context() {
        return AppContext.context;
    }

    public synchronized void pause() {
        if (pauseCount++ == 0 && context() != null) {
            Glide.with(context()).pauseRequests();
        }
    }

    public synchronized void resume() {
        if (pauseCount > 0 && --pauseCount == 0 && context() != null) {
            Glide.with(context()).resumeRequests();
        }
    }

    /**
     * A page was added to the screen.
     */
    public synchronized void onNewFragment() {
        fragmentsAdded++;
    }

    public synchronized int getFragmentsAdded() {
        return fragmentsAdded;
    }
}
