package app.actions;

import app.event.FolderChooserDialogEvent;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

/**
 * Forwards the folder picked in the dialog to the event's onFolderSelection. The dialog argument
 * is not used.
 */
public final class FileSelectCallback implements Ea.p_2 {
    public final FolderChooserDialogEvent callbacks;

    public FileSelectCallback(FolderChooserDialogEvent folderChooserDialogEvent) {
        this.callbacks = folderChooserDialogEvent;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MaterialDialog dialog = (MaterialDialog) obj;
        File file = (File) obj2;
        this.callbacks.onFolderSelection.invoke(file);
        return qa.y_2.a;
    }
}
