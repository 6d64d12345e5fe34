/*
 * Serves as one Function2 for two callers. In mode 0 it passes a file picked in a dialog to the
 * FileChooserDialogEvent's callback. In any other mode it updates a MultiKeySeekBarPreference from
 * the two arguments.
 */
package app.actions;

import app.event.FileChooserDialogEvent;

import com.afollestad.materialdialogs.MaterialDialog;

import prirelor.gmmp.ui.settings.preference.multikey.MultiKeySeekBarPreference;

import java.io.File;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class MultiCallback implements Function2 {
    // 0 selects the file chooser callback, anything else the seek bar preference callback.
    public final int callbacks;
    public final Object target;

    public MultiCallback(Object obj, int callbacks) {
        this.callbacks = callbacks;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Argument types depend on the mode, so a mismatched mode and target fail with a
        // ClassCastException.
        switch (this.callbacks) {
            case 0:
                MaterialDialog dialog = (MaterialDialog) obj;
                File file = (File) obj2;
                FileChooserDialogEvent fileChooserDialogEvent = (FileChooserDialogEvent) this.target;
                fileChooserDialogEvent.getCallback().invoke(file);
                return Unit.INSTANCE;
            default:
                // In the preference mode the first argument is a Boolean flag rather than a
                // dialog.
                boolean usePersisted = (Boolean) obj;
                MultiKeySeekBarPreference multiKeySeekBarPreference = (MultiKeySeekBarPreference) this.target;
                // True restores the persisted int, falling back to the current value when nothing
                // is stored. False applies obj2, so (false, 30) sets the value to 30.
                multiKeySeekBarPreference.setValue(usePersisted ? multiKeySeekBarPreference.getPersistedInt(multiKeySeekBarPreference.getValue()) : ((Integer) obj2).intValue());
                return Unit.INSTANCE;
        }
    }
}
