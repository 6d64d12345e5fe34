/*
 * Accepts files or directories whose path AppUtils.hasExtension matches against the extensions
 * array the caller assigns.
 */
package app.util;

import java.io.File;
import java.io.FileFilter;

public final class ExtensionFilter implements FileFilter {
    public String[] extensions;

    @Override
    public final boolean accept(File file) {
        return AppUtils.hasExtension(file.toString(), this.extensions);
    }
}
