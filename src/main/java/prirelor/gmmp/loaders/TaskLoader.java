/*
 * Base for loaders whose subclasses only supply load. This class runs load on the loader's
 * background thread, keeps what it returns in result, delivers it again on each start, and reloads
 * only when content changed or nothing is kept.
 */
package prirelor.gmmp.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader that works out its result off the UI thread (load) and keeps it until it is reset.
 */
public abstract class TaskLoader<T> extends AsyncTaskLoader<T> {
    private T result;

    protected TaskLoader(Context context) {
        super(context);
    }

    protected abstract T load();

    @Override
    public T loadInBackground() {
        return load();
    }

    @Override
    public void deliverResult(T data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // A null load result counts as nothing kept, so every start loads again.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        result = null;
    }
}
