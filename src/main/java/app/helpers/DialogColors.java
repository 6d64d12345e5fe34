/*
 * Colors a MaterialDialog with the theme accent. The action buttons get the current accent at once
 * and then follow the "mainColorAccent" color stream. Every HasDynamicColor view in the dialog
 * tree is given the "!mainColorAccent" key, and recycler rows attached later are covered by a
 * listener. A separate method stores the default activity theme and the dark flag through the
 * Aesthetic editor.
 */
package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.palette.model.ThemeManager;
import extensions.AestheticExtensionsKt;
import handlers.DefaultErrorHandler;
import app.lambdas.IndexedConsumer;

import com.afollestad.aesthetic.views.HasDynamicColor;
import com.afollestad.aesthetic.views.HasDynamicColorAttachListener;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.button.DialogActionButton;
import com.afollestad.materialdialogs.internal.button.DialogActionButtonLayout;

import java.util.Iterator;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

public final class DialogColors {
    public static final void applyDialogButtonColors(MaterialDialog materialDialog) {
        // The current accent is read once so each button is colored right away, before the stream
        // below emits.
        int accentColor = ThemeManager.ThemeManagerFactory.getInstance(null).colorTheme.mainAccentColor;
        DialogActionButtonLayout buttonsLayout = materialDialog.getView().getButtonsLayout();
        if (buttonsLayout != null) {
            DialogActionButton[] actionButtons = buttonsLayout.getActionButtons();
            if (actionButtons != null) {
                for (DialogActionButton dialogActionButton : actionButtons) {
                    dialogActionButton.updateTextColor(accentColor);
                    // Keep the button tinted with the accent color while it is attached
                    app.functions.Aesthetic aesthetic = app.functions.Aesthetic.DEFAULT;
                    Observable accentColors = app.functions.Aesthetic.get().keyColorFlow("mainColorAccent").observeOn(AndroidSchedulers.mainThread());
                    // Updates arrive on the main thread, and distinctUntilChanged drops repeats of
                    // the same color, so the consumer runs only when the accent really changes.
                    Observable source = accentColors.distinctUntilChanged();
                    IndexedConsumer colorConsumer = new IndexedConsumer(dialogActionButton, 5);
                    DefaultErrorHandler errorHandler = new DefaultErrorHandler();
                    // Errors go to DefaultErrorHandler, and the completion and subscription
                    // callbacks do nothing.
                    LambdaObserver observer = new LambdaObserver<>(colorConsumer, errorHandler, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                    source.subscribe(observer);
                    AestheticExtensionsKt.attachDisposableTo(observer, dialogActionButton);
                }
            }
        }
        // The walk covers the whole dialog view, not just the buttons handled above.
        applyDynamicColorRecursively(materialDialog.getView());
        RecyclerView recyclerView = materialDialog.getView().getContentLayout().getRecyclerView();
        if (recyclerView != null) {
            // The recursive walk sees only the children that exist now, so this listener covers
            // list rows attached after this call.
            recyclerView.addOnChildAttachStateChangeListener(new HasDynamicColorAttachListener("!mainColorAccent"));
        }
    }

    public static final void saveThemeDefaults(app.functions.Aesthetic aesthetic, Context context, int themeId, boolean isDark) {
        SharedPreferences.Editor editor = aesthetic.getEditor();
        Integer num = app.functions.Aesthetic.STYLE_MAP.get(themeId);
        // A themeId with no STYLE_MAP entry stores 0, and the null check avoids unboxing a missing
        // value.
        editor.putInt("activity_theme_default", num != null ? num.intValue() : 0);
        SharedPreferences.Editor editor2 = aesthetic.getEditor();
        editor2.putBoolean("is_dark", isDark);
        editor2.apply();
    }

    /**
     * Walks depth first. A view that is both a ViewGroup and HasDynamicColor has its children
     * handled before itself.
     */
    public static final void applyDynamicColorRecursively(ViewGroup viewGroup) {
        Iterator<View> it = androidx.core.view.ViewGroupKt.iterator(viewGroup);
        while (it.hasNext()) {
            View next = it.next();
            if (next instanceof ViewGroup) {
                applyDynamicColorRecursively((ViewGroup) next);
            }
            if (next instanceof HasDynamicColor) {
                ((HasDynamicColor) next).setDynamicColor("!mainColorAccent");
            }
        }
    }
}
