package prirelor.gmmp.data.playlist;

import android.content.Context;
import android.net.Uri;

import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.data.model.FileTrack;
import prirelor.gmmp.data.model.MediaTrack;

import java.io.File;
import java.util.ArrayList;

/**
 * The tracks of a playlist file as queue entries: read with the chosen encoding, kept for
 * editing.
 */
public class PlaylistFileData {
    protected final File file;
    protected String encoding = "UTF-8";
    protected ArrayList<MediaTrack> tracks = new ArrayList<>();

    public PlaylistFileData(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding != null ? encoding : "UTF-8";
    }

    /**
     * Reads the file (through the reader for its type) and returns its tracks.
     */
    public ArrayList<MediaTrack> readTracks() {
        tracks.clear();
        ILoadablePlaylistFile playlist = PlaylistFileFactory.open(file);
        if (playlist != null) {
            playlist.read(encoding);
            ArrayList<ITrack> read = playlist.getTracks();
            if (read != null) {
                for (ITrack track : read) {
                    tracks.add(new FileTrack(track.getId(), new Uri.Builder().encodedPath(track.toString()).build()));
                }
            }
            playlist.close();
        }
        return tracks;
    }

    public ArrayList<MediaTrack> getTracks() {
        return tracks;
    }

    public void clear() {
        tracks.clear();
    }

    public void close() {
        tracks = new ArrayList<>();
    }
}
