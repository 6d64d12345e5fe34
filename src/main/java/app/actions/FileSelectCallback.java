/*
 * Forwards the folder picked in a MaterialDialog folder chooser to the FolderChooserDialogEvent's
 * selection callback.
 */
package app.actions;

import app.event.FolderChooserDialogEvent;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class FileSelectCallback implements Function2 {
    public final FolderChooserDialogEvent callbacks;

    public FileSelectCallback(FolderChooserDialogEvent folderChooserDialogEvent) {
        this.callbacks = folderChooserDialogEvent;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MaterialDialog dialog = (MaterialDialog) obj;
        File file = (File) obj2;
        // Only the File is passed on; the dialog argument is not used.
        this.callbacks.getOnFolderSelection().invoke(file);
        return Unit.INSTANCE;
    }
}
