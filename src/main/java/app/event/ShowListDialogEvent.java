package app.event;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Asks the main screen for a plain list dialog: a title and the items; selection gets the dialog,
 * the picked index and its text. Posted on the EventBus; DialogFactory shows it.
 */
public final class ShowListDialogEvent extends TextHolder {
    public final String title;
    public final List<CharSequence> items;
    public final Function3<MaterialDialog, Integer, CharSequence, Unit> selection;

    public ShowListDialogEvent(String title, List<? extends CharSequence> items,
                               Function3<? super MaterialDialog, ? super Integer, ? super CharSequence, Unit> selection) {
        this.title = title;
        this.items = new java.util.ArrayList<>(items);
        this.selection = selection == null ? null : selection::invoke;
    }

    public ShowListDialogEvent(String title, List<? extends CharSequence> items) {
        this(title, items, null);
    }
}
