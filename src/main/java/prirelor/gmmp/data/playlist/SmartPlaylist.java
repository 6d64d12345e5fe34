package prirelor.gmmp.data.playlist;

import java.io.File;

/**
 * A smart playlist as the lists show it: its name and the file it is kept in.
 */
public class SmartPlaylist {
    protected String name;
    protected File file;

    public SmartPlaylist() {
    }

    public SmartPlaylist(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
