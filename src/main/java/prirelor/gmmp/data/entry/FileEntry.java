package prirelor.gmmp.data.entry;

import android.content.Context;
import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.cue.CUEFile;
import prirelor.gmmp.data.cue.CUETrack;
import prirelor.gmmp.data.model.CueSheetTrack;
import prirelor.gmmp.data.model.CueTrack;
import prirelor.gmmp.data.model.FileTrack;
import prirelor.gmmp.data.model.MediaTrack;
import app.media2.FileUtils;
import prirelor.gmmp.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * A file handed to the player or the scanner: an audio file, or a cue sheet and the audio file it
 * splits into tracks.
 */
public class FileEntry {
    protected final File file;
    protected CUEFile cue;
    private Tag tag;

    public FileEntry(Context context, File file) {
        this(context, file, false);
    }

    /**
     * With quickScan a cue sheet is only read for the audio file it names (no tracks).
     */
    public FileEntry(Context context, File file, boolean quickScan) {
        this.file = file;
        if (FileUtils.isCueSheet(file)) {
            try {
                cue = new CUEFile(context, file, quickScan);
            } catch (RuntimeException e) {
                Logger.error("FileEntry", "Cannot read cue sheet " + file + ": " + e);
            }
        }
    }

    protected FileEntry(File file, CUEFile cue) {
        this.file = file;
        this.cue = cue;
    }

    /**
     * The cue sheet's entry, or null when it can not be read or names no audio file.
     */
    public static FileEntry load(Context context, File cueFile) {
        FileEntry entry = new FileEntry(context, cueFile);
        return entry.cue != null && entry.cue.getAudioFile() != null ? entry : null;
    }

    public File getFile() {
        return file;
    }

    /**
     * The audio files the entry stands for (the cue sheet's audio file, or the file itself).
     */
    public ArrayList<File> getFiles() {
        ArrayList<File> files = new ArrayList<>();
        if (cue != null) {
            if (cue.getAudioFile() != null) {
                files.add(cue.getAudioFile());
            }
        } else {
            files.add(file);
        }
        return files;
    }

    public Tag getTag() {
        if (tag == null) {
            tag = cue != null && cue.getTag() != null ? cue.getTag() : new Tag(getFiles().isEmpty() ? file.getPath() : getFiles().get(0).getPath());
        }
        return tag;
    }

    public String getAlbum() {
        if (cue != null && cue.getAlbum() != null) {
            return cue.getAlbum();
        }
        return getTag().getAlbum();
    }

    public String getAlbumArtist() {
        if (cue != null && cue.getAlbumArtist() != null) {
            return cue.getAlbumArtist();
        }
        return getTag().getAlbumArtist();
    }

    public int getYear() {
        return getTag().getYear();
    }

    private ArrayList<CUETrack> cueTracks() {
        return cue != null && cue.getTracks() != null ? cue.getTracks() : new ArrayList<CUETrack>();
    }

    /**
     * Length in seconds of cue track i: up to the next track's start, or to the end of the file.
     */
    private int cueLength(ArrayList<CUETrack> tracks, int i) {
        int start = tracks.get(i).getIndex();
        int end = i + 1 < tracks.size() ? tracks.get(i + 1).getIndex() : getTag().getLength() * 1000;
        return Math.max(0, (end - start) / 1000);
    }

    /**
     * The cue sheet's tracks for the library (empty for a plain audio file).
     */
    public ArrayList<CueTrack> getCueTracks() {
        ArrayList<CueTrack> result = new ArrayList<>();
        ArrayList<CUETrack> tracks = cueTracks();
        Tag t = getTag();
        for (int i = 0; i < tracks.size(); i++) {
            CUETrack track = tracks.get(i);
            result.add(new CueTrack(track.getTrackname(), track.getArtist(), t.getGenre(), track.getTrackNo(),
                    t.getYear(), cueLength(tracks, i)));
        }
        return result;
    }

    /**
     * The entry as queue entries: one per cue track, or the file itself.
     */
    public ArrayList<MediaTrack> getTracks() {
        ArrayList<MediaTrack> result = new ArrayList<>();
        ArrayList<CUETrack> tracks = cueTracks();
        if (cue == null) {
            result.add(new FileTrack(-1L, new Uri.Builder().encodedPath(file.getAbsolutePath()).build()));
            return result;
        }
        File audio = cue.getAudioFile();
        if (audio == null) {
            return result;
        }
        Uri uri = new Uri.Builder().encodedPath(audio.getAbsolutePath()).build();
        for (int i = 0; i < tracks.size(); i++) {
            CUETrack track = tracks.get(i);
            result.add(new CueSheetTrack(uri, track.getTrackname(), track.getArtist(), getAlbum(), track.getTrackNo(),
                    getYear(), cueLength(tracks, i), track.getIndex()));
        }
        return result;
    }
}
