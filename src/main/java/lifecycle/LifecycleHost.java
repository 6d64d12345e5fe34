package lifecycle;

import androidx.lifecycle.LifecycleOwner;

/** Something with a lifecycle that a HostObserver is added to. */
public interface LifecycleHost extends LifecycleOwner {
}
