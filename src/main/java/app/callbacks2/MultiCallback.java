/*
 * Gathers five unrelated callbacks in one class: window insets, RxJava items, palette results,
 * Play task completion and toolbar menu clicks. Each callback casts the shared target to the type
 * that callback expects, so an instance is only usable through the interface that matches its
 * target. Only the palette callback reads kind. It either colors a view from the generated palette
 * or forwards the palette to a generic callback.
 */
package app.callbacks2;

import view.InsetsListener;
import view.WindowInsets;

import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.palette.ColorApplyingTarget;
import io.reactivex.rxjava3.functions.Consumer;
import fragments.FragmentUtils;
import app.functions.Callback;
import app.playqueue.ListAddingCallback;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;
import kotlin.reflect.KProperty;
import app.settings2.NavigationFragment;
import app.settings2.SettingsFragment;
import app.palette.model.ThemeColorScheme;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.services.core.webview.WebView;

import prirelor.gmmp.ui.main.MainActivity;
import prirelor.gmmp.ui.main.MainPresenter;
import androidx.fragment.app.Fragment;

public final class MultiCallback
        implements OnCompleteListener, Palette.PaletteAsyncListener, InsetsListener, Toolbar.OnMenuItemClickListener, Consumer {
    /**
     * Read only by onGenerated: 2 selects background coloring, any other value forwards the
     * palette.
     */
    public final int kind;
    public final Object target;

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Delegates to WebView.a with the target, the view and the incoming insets, and returns
        // whatever that call gives back.
        return WebView.a((WebView) target, v, insets);
    }

    /**
     * Hands each item emitted to this Consumer on to the ListAddingCallback target.
     */
    @Override
    public void accept(Object obj) {
        ((ListAddingCallback) target).invoke(obj);
    }

    @Override
    public void onGenerated(Palette palette) {
        // When kind is 2, a null palette does nothing; for other kinds the palette is forwarded
        // even when null.
        if (this.kind != 2) {
            ((Callback) target).invoke(palette);
        } else if (palette != null) {
            ColorApplyingTarget colorApplyingTarget = (ColorApplyingTarget) this.target;
            ThemeColorScheme colors = colorApplyingTarget.colors;
            palette.getSwatchForTarget(Target.MUTED);
            palette.getSwatchForTarget(Target.LIGHT_MUTED);
            Palette.Swatch darkMutedSwatch = palette.getSwatchForTarget(Target.DARK_MUTED);
            Integer darkVibrantColor = null;
            Integer darkMutedColor = darkMutedSwatch != null ? darkMutedSwatch.getRgb() : null;
            palette.getSwatchForTarget(Target.VIBRANT);
            palette.getSwatchForTarget(Target.LIGHT_VIBRANT);
            Palette.Swatch darkVibrantSwatch = palette.getSwatchForTarget(Target.DARK_VIBRANT);
            if (darkVibrantSwatch != null) {
                darkVibrantColor = darkVibrantSwatch.getRgb();
            }
            // prefer the dark vibrant color, then the dark muted one, then the scheme's default
            int playingColorMode = darkVibrantColor != null ? darkVibrantColor.intValue() : darkMutedColor != null ? darkMutedColor.intValue() : colors.playingColorMode;
            View view = colorApplyingTarget.view;
            // A CardView is colored through setCardBackgroundColor, because setBackground would
            // replace the card's own background drawable; any other view gets a new ColorDrawable
            // in place of its background.
            if (view instanceof CardView) {
                ((CardView)view).setCardBackgroundColor(playingColorMode);
            } else {
                view.setBackground(new ColorDrawable(playingColorMode));
            }
        }
    }

    @Override
    public void onComplete(Task task) {
        // If the activity has no presenter yet, the completion is ignored. The task's result is
        // not inspected, so any completion sets the flag.
        MainPresenter mainPresenter = ((MainActivity) this.target).presenter;
        if (mainPresenter != null) {
            AppSettings state = mainPresenter.getState();
            state.getClass();
            KProperty property = AppSettings.w[3];
            // Stores true through the neuralEffectsAvailable delegate, passing the fourth entry of
            // AppSettings.w as the property.
            state.neuralEffectsAvailable.setValue(property, true);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int i = NavigationFragment.INITIAL_STATE;
        NavigationFragment navigationFragment = (NavigationFragment) this.target;
        navigationFragment.getClass();
        // Menu clicks go to the enclosing SettingsFragment's onOptionsItemSelected; if the parent
        // is absent or of another type, false reports the click as unhandled.
        Fragment parent = FragmentUtils.Companion.getParent(navigationFragment);
        SettingsFragment settingsFragment = null;
        if (parent instanceof SettingsFragment) {
            settingsFragment = (SettingsFragment) parent;
        }
        return settingsFragment != null ? settingsFragment.onOptionsItemSelected(menuItem) : false;
    }
}
