package app.callback3;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import kotlin.jvm.functions.Function0;

/**
 * A Glide request listener that runs an action once the image has loaded or failed (to start a
 * postponed transition, for example). It lets Glide go on to set the image or the error
 * placeholder as usual.
 */
public final class InvokeCallback<T> implements RequestListener<T> {
    private final Function0<?> action;

    public InvokeCallback(Function0<?> action) {
        this.action = action;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        action.invoke();
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        action.invoke();
        return false;
    }
}
