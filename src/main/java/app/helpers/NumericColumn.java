/*
 * Reads a number for a file entry from a path-keyed track map: mode 0 the track number, any other
 * mode the mediaType field, with 0 for a path not in the map.
 */
package app.helpers;

import app.functions.Callback;
import app.files.LocalFile;
import app.media.Track2;

import java.util.LinkedHashMap;

public final class NumericColumn implements Callback {
    public final LinkedHashMap tracksById;
    public final int mode;

    public NumericColumn(LinkedHashMap map, int i) {
        this.mode = i;
        this.tracksById = map;
    }

    @Override
    public final Object invoke(Object obj) {
        // The path is taken before the switch, so every mode requires a LocalFile.
        String path = ((LocalFile) obj).getPath();
        switch (mode) {
            case 0:
                Track2 track = (Track2) tracksById.get(path);
                return Integer.valueOf(track != null ? track.trackNo : 0);
            default:
                Track2 track2 = (Track2) tracksById.get(path);
                return Integer.valueOf(track2 != null ? track2.mediaType : 0);
        }
    }
}
