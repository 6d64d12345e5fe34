package app.media2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** File names, extensions and small file writes. */
public final class FileUtils {
    private FileUtils() {
    }

    /** The name of the file, with its extension. */
    public static String getFileName(File file) {
        return file.getName();
    }

    public static String fileName(File file) {
        return file.getName();
    }

    public static String nameOf(File file) {
        return file.getName();
    }

    public static String nameOfFile(File file) {
        return file.getName();
    }

    /** The extension of the file's name (after the last dot), or "" when it has none. */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The name of the file without its extension. */
    public static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The name a file is shown under: its name without the extension. */
    public static String displayNameOf(File file) {
        return baseName(file);
    }

    /** The kind of file shown in track details: its extension in capitals (as "MP3"). */
    public static String getFileType(File file) {
        return getExtension(file).toUpperCase(Locale.ROOT);
    }

    /** The file's full path as shown to the user ("" for no file). */
    public static String toDisplayPath(File file) {
        return file == null ? "" : file.getAbsolutePath();
    }

    /** Writes the text to the file in UTF-8, replacing what it held. */
    public static void writeText(File file, String text) throws IOException {
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Makes the folder (and the folders above it) unless it exists. */
    public static void ensureDirectory(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /** Makes the folder the file goes in unless it exists. */
    public static void ensureParentDirectory(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            ensureDirectory(parent);
        }
    }
}
