/*
 * Wraps a file as an entry whose kind comes from AppUtils.detectPlaylistType and whose sort key is
 * the file's extension passed through Strings.lowercase; every entry starts out visible.
 */
package app.files;

import app.text.Strings;
import app.util5.AppUtils;

import java.io.File;
import kotlin.io.FilesKt;

public class FileEntry extends LocalFile {
    public final int kind;
    public final String sortKey;
    public boolean visible;

    public int getKind() {
        return this.kind;
    }

    public FileEntry(File file, Long l) {
        super(file, l);
        this.kind = AppUtils.detectPlaylistType(file);
        String extension = FilesKt.getExtension(file);
        this.sortKey = Strings.lowercase("getDefault(...)", extension, "toLowerCase(...)");
        this.visible = true;
    }
}
