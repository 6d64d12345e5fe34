package lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** Follows a host's lifecycle and lets go of the host when it is destroyed. */
public final class HostObserver implements DefaultLifecycleObserver {
    private LifecycleHost host;

    public HostObserver(LifecycleHost host) {
        this.host = host;
    }

    public LifecycleHost getHost() {
        return host;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
        host = null;
    }
}
