/*
 * Activity base that owns one presenter. attachPresenter stores it, registers it as a lifecycle
 * observer, then calls pauseObservers. onDestroy calls resumeObservers on any attached presenter
 * before the platform teardown.
 */
package app.ui.base;

import activity.BaseActivity;

import app.helpers.LogTagged;
import app.util3.DebugLog;

public abstract class PresenterActivity<T extends BasePresenter<?>> extends BaseActivity implements LogTagged {
    public T presenter;

    public final void attachPresenter(T t) {
        this.presenter = t;
        getLifecycle().addObserver(t);
        t.pauseObservers();
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getDefaultLogTag(this);
    }

    @Override
    public void onDestroy() {
        T t = this.presenter;
        if (t != null) {
            t.resumeObservers();
        }
        // Any Throwable from the superclass teardown is caught and logged under the "safeRun" tag,
        // so it does not propagate.
        try {
            super.onDestroy();
        } catch (Throwable e) {
            DebugLog.error("safeRun", e.getMessage(), e);
        }
    }
}
