/*
 * Reads a PLS playlist into tracks and writes a list of tracks back as a PLS file. read scans the
 * file's FileN lines, finds each path's audio file on the device and collects a Track for each one
 * found in m_Tracks. write replaces the file with every held track, and appendTracks grows the
 * held list and then calls write. The list is shared state, so an append keeps the earlier entries
 * only if read ran first on the same object.
 */
package prirelor.gmmp.data.playlist;

import android.net.Uri;

import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.Track;
import prirelor.gmmp.util.FileUtil;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * A PLS playlist: "[playlist]", then FileN=path (and TitleN/LengthN) entries, and
 * NumberOfEntries. Appending reads the entries first (read) and writes them all back with the new
 * ones.
 */
public class PLSFile implements ILoadablePlaylistFile {
    private static final String TAG = "PLSFile";

    private File m_File;
    private ArrayList<ITrack> m_Tracks = new ArrayList<>();
    /**
     * Extra folders given to the file lookup; null when the one-argument constructor is used.
     */
    private final String[] m_ScanPaths;

    public PLSFile(File playlistFile) {
        this(playlistFile, null);
    }

    public PLSFile(File playlistFile, String[] scanPaths) {
        m_File = playlistFile;
        m_ScanPaths = scanPaths;
    }

    @Override
    public void read(String encoding) {
        BufferedReader reader = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(m_File);
            reader = new BufferedReader(new InputStreamReader(stream, encoding));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Only lines starting with File, in any case, count, so TitleN, LengthN,
                // NumberOfEntries and the [playlist] header are skipped. Example: "File2 =
                // ../music/a.mp3" passes, '=' is at index 6, and the path becomes
                // "../music/a.mp3".
                if (!line.regionMatches(true, 0, "File", 0, 4)) {
                    continue;
                }
                int equals = line.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                String path = line.substring(equals + 1).trim();
                // Entries without a supported audio extension are dropped before any lookup.
                if (!StringUtil.hasExtension(path, MusicService.SUPPORTED_FILE_TYPES)) {
                    continue;
                }
                // The path is looked up with the playlist's own folder and the scan paths. A path
                // that is not found is logged and skipped, so the list can be shorter than the
                // file.
                File audio = FileUtil.findFileOnDevice(path, m_File.getParent(), m_ScanPaths);
                if (audio != null) {
                    // getCanonicalPath can throw IOException, which ends the whole read in the
                    // catch below; the tracks found up to that point are kept.
                    m_Tracks.add(new Track(-1, Uri.parse(audio.getCanonicalPath())));
                } else {
                    GMLog.e(TAG, "Cannot find " + path + " from playlist");
                }
            }
        } catch (IOException e) {
            GMLog.e(TAG, "Cannot read " + m_File.getName() + ": " + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Adds the tracks to those read and writes the whole list.
     */
    public void appendTracks(ArrayList<ITrack> tracks) {
        // Without an earlier read, the written file holds only the given tracks.
        m_Tracks.addAll(tracks);
        write();
    }

    public void write() {
        OutputStreamWriter writer = null;
        try {
            File folder = m_File.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            // false truncates, so the file is rewritten from scratch, always in UTF-8 whatever
            // encoding read was given.
            writer = new OutputStreamWriter(new FileOutputStream(m_File, false), "UTF-8");
            writer.write("[playlist]\n");
            // Entries are numbered from 1, so NumberOfEntries equals the last number. Only File
            // lines are written, so titles and lengths are not kept.
            int n = 1;
            for (ITrack track : m_Tracks) {
                writer.write("File" + n + "=" + track.toString() + "\n");
                n++;
            }
            writer.write("NumberOfEntries=" + m_Tracks.size() + "\n");
            writer.write("Version=2\n");
        } catch (IOException e) {
            GMLog.e(TAG, "Cannot save playlist: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void close() {
        // After close, getTracks returns null.
        m_Tracks = null;
        m_File = null;
    }

    @Override
    public ArrayList<ITrack> getTracks() {
        return m_Tracks;
    }
}
