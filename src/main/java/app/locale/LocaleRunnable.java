package app.locale;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;


import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one of several posted actions chosen by kind, and the payload must match the type that kind
 * casts to.
 */
public final class LocaleRunnable implements Runnable {
    public final int kind;

    public final Object payload;

    public LocaleRunnable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((MainThreadOnce) this.payload).execute();
                return;
            case 1:
                ((ComponentActivity) this.payload).invalidateMenu();
                return;
            case 2:
                // On API 33+, hands the app locales AppCompat keeps to the framework locale
                // service once, then marks the sync done by enabling the holder component.
                if (Build.VERSION.SDK_INT >= 33) {
                    Context context = (Context) this.payload;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager packageManager = context.getPackageManager();
                    // Value 1 is COMPONENT_ENABLED_STATE_ENABLED, and an enabled component marks
                    // the sync as already done, so it is skipped.
                    if (packageManager.getComponentEnabledSetting(componentName) != 1) {
                        AppCompatDelegate.setApplicationLocales(AppCompatDelegate.getApplicationLocales());
                        // Enabled with DONT_KILL_APP (flag 1), so later runs do not repeat the sync.
                        packageManager.setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                return;

            case 3:
                ((Toolbar) this.payload).collapseActionView();
                return;
            case 4:
                ((Fragment) this.payload).startPostponedEnterTransition();
                return;
            default:
                ((AtomicBoolean) this.payload).set(true);
                return;
        }
    }
}
