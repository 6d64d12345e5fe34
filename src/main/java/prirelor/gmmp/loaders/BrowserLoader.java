package prirelor.gmmp.loaders;

import android.content.Context;

import prirelor.gmmp.util.FileComparator;
import prirelor.gmmp.util.SupportedFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loads the rows of the folder browser: the supported files and sub-folders of a folder
 * (folders first, by name), or a given list of paths (the browser's root folders).
 */
public class BrowserLoader extends TaskLoader<ArrayList<File>> {
    private final File directory;
    private final ArrayList paths;

    public BrowserLoader(Context context, File directory) {
        super(context);
        this.directory = directory;
        this.paths = null;
    }

    public BrowserLoader(Context context, ArrayList paths) {
        super(context);
        this.directory = null;
        this.paths = paths;
    }

    /**
     * The folder listed, null for a list of paths.
     */
    public File getDirectory() {
        return directory;
    }

    @Override
    protected ArrayList<File> load() {
        ArrayList<File> files = new ArrayList<>();
        if (directory != null) {
            File[] found = directory.listFiles(new SupportedFileFilter(true, true, true, true));
            if (found != null) {
                Arrays.sort(found, FileComparator.getNameAsc());
                files.addAll(Arrays.asList(found));
            }
        } else if (paths != null) {
            for (Object path : paths) {
                File file = path instanceof File ? (File) path : new File(String.valueOf(path));
                if (file.exists()) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
