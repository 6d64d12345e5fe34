/*
 * Finds an existing file for a path that may not resolve as written. It tries, in order, the path
 * itself, the path below the base directory, the path under each search directory, and then ever
 * longer trailing parts of the path. Backslashes become slashes after the first try. A hit comes
 * back canonical when that succeeds and as built otherwise, and null means nothing was found.
 */
package app.util;


import java.io.File;
import java.util.Arrays;
import java.util.Stack;

public final class FileResolver {
    /**
     * Search directories are tried in array order, and ones that do not exist are skipped; a null
     * array finds nothing.
     */
    public static File findFileInDirectories(String relativePath, String[] directories) {
        if (directories != null) {
            for (String directoryPath : directories) {
                File directory = new File(directoryPath);
                if (directory.exists()) {
                    File candidate = new File(directory, relativePath);
                    if (candidate.exists()) {
                        try {
                            return candidate.getCanonicalFile();
                        } catch (Exception e) {
                            return candidate;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static File resolveFile(String path, String baseDirectory, String[] directories) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                return file.getCanonicalFile();
            } catch (Exception e) {
                return file;
            }
        }
        String normalizedPath = path.replace('\\', '/');
        File baseFile = new File(baseDirectory, normalizedPath);
        if (baseFile.exists()) {
            try {
                return baseFile.getCanonicalFile();
            } catch (Exception e) {
                return baseFile;
            }
        }
        File foundFile = findFileInDirectories(normalizedPath, directories);
        if (foundFile != null) {
            return foundFile;
        }
        // A path made only of slashes splits into no segments and ends the search here.
        String[] segments = normalizedPath.split("/");
        if (segments.length <= 0) {
            return null;
        }
        // Tries ever longer trailing parts of the path against the search directories.
        Stack stack = new Stack();
        stack.addAll(Arrays.asList(segments));
        String suffix = null;
        // For C:/Music/Album/song.mp3 the suffixes are song.mp3, Album/song.mp3,
        // Music/Album/song.mp3 and the full path, each tried in the search directories and then in
        // the base directory, so the shortest matching suffix wins.
        while (stack.size() > 0) {
            if (suffix == null) {
                suffix = (String) stack.pop();
            } else {
                StringBuilder sb = new StringBuilder();
                Object segment = stack.pop();
                suffix = sb.append((String) segment).append("/").append(suffix).toString();
            }
            File suffixFile = findFileInDirectories(suffix, directories);
            if (suffixFile != null) {
                return suffixFile;
            }
            if (baseDirectory != null) {
                File baseSuffixFile = findFileInDirectories(suffix, new String[]{baseDirectory});
                if (baseSuffixFile != null) {
                    return baseSuffixFile;
                }
            }
        }
        return null;
    }

    /**
     * Falls back to the absolute path when canonical resolution throws.
     */
    public static String canonicalPathOf(File file) {
        try {
            return file.getCanonicalPath();
        } catch (Exception e) {
            return file.getAbsolutePath();
        }
    }
}
