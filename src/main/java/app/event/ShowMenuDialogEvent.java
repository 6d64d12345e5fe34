package app.event;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Like ShowListDialogEvent, for menu entries of any kind: each item is shown by its toString().
 */
public final class ShowMenuDialogEvent extends TextHolder {
    public final String title;
    public final List<?> items;
    private final Function3<MaterialDialog, Integer, CharSequence, Unit> selection;

    public ShowMenuDialogEvent(String title, List<?> items,
                               Function3<MaterialDialog, Integer, CharSequence, Unit> selection) {
        this.title = title;
        this.items = items;
        this.selection = selection;
    }

    /** Gets the dialog, the picked index and its text. */
    public Function3<MaterialDialog, Integer, CharSequence, Unit> getSelection() {
        return selection;
    }
}
