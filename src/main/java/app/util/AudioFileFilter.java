/*
 * Accepts non-directory files whose path AppUtils.hasExtension matches against the audio extension
 * list; directories always fail.
 */
package app.util;

import app.media.formats.AudioExtensions;

import java.io.File;
import java.io.FileFilter;

public final class AudioFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return (file.isDirectory() || !AppUtils.hasExtension(file.toString(), AudioExtensions.extensions)) ? false : true;
    }
}
