/*
 * Loads and saves M3U playlists as plain text, one entry per line. read() keeps each trimmed line
 * that is not a # directive and has a supported audio extension, finds the file through
 * FileUtil.findFileOnDevice using the playlist's own folder and the optional scan paths, and
 * stores it as a Track with its absolute path and id -1, the id GMMLPlaylistStorage treats as
 * unresolved. write() replaces the file with one toString() line per track in UTF-8, while
 * appendTracks() adds a list to the end. close() nulls the file and list, so no method may be used
 * after it.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class M3UFile implements ILoadablePlaylistFile {

    private final static String TAG = "M3UFile";

    File m_File;
    ArrayList<ITrack> m_Tracks;
    String[] m_ScanPaths;

    public M3UFile(File PlaylistFile){

        m_File = PlaylistFile;
        m_Tracks = new ArrayList<>();
        m_ScanPaths = null;
    }

    public M3UFile(File PlaylistFile, String[] ScanPaths){

        m_File = PlaylistFile;
        m_Tracks = new ArrayList<>();
        m_ScanPaths = ScanPaths;
    }

    public void read(String Encoding){
        /*
            Read in the playlist file to our arraylist.
         */
        readTracks(Encoding);
    }

    public void write()
    {
        writeHelper(false);

        /*
        Write our list of tracks to file.
        Used to finish a save operation.
         */
    }

    /**
     * Missing parent folders are created first. Append mode starts with a newline so the first
     * added entry begins on its own line even if the file did not end with one; each entry then
     * ends in a newline. Errors are only logged, so a failed save gives the caller no sign.
     */
    private void writeHelper(boolean Append)
    {
        OutputStreamWriter writer = null;
        try
        {
            // Make sure the directory exists.
            File the_folder = new File(m_File.getParent());
            if (!the_folder.exists())
            {
                the_folder.mkdirs();
            }

            FileOutputStream output_stream = new FileOutputStream(m_File, Append);
            writer = new OutputStreamWriter(output_stream, "UTF-8");

            if (Append)
                writer.write("\n");

            for (ITrack track : m_Tracks)
            {
                writer.write(track.toString() + "\n");
            }
        }
        catch (Exception e)
        {
            GMLog.e(TAG, e);
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    GMLog.e(TAG, "IOException: Cannot save playlist");
                }
            }
        }
    }

    public void close()
    {
        // Frees all memory.
        m_Tracks = null;
        m_File = null;
    }

    public void setTracks(ArrayList<ITrack> Tracks)
    {
        //Set the list of tracks.
        m_Tracks = Tracks;
    }

    public ArrayList<ITrack> getTracks()
    {
        // Returns an arraylist of tracks.
        return m_Tracks;
    }

    private void readTracks(String Encoding)
    {
        // Read in the playlist file
        FileInputStream file_stream = null;
        try
        {
            file_stream = new FileInputStream(m_File);
            // An unknown Encoding name throws UnsupportedEncodingException, which is an
            // IOException, so the read is logged and leaves the list empty.
            InputStreamReader file_reader = new InputStreamReader(file_stream, Encoding);
            BufferedReader buffered_reader = new BufferedReader(file_reader);

            String line;

            // read the files line-by-line
            while ((line = buffered_reader.readLine()) != null)
            {
                line = line.trim();
                if (!line.startsWith("#") &&
                    StringUtil.hasExtension(line, MusicService.SUPPORTED_FILE_TYPES))
                {
                    File audio_file = FileUtil.findFileOnDevice(line, m_File.getParent(), m_ScanPaths);

                    if (audio_file != null)
                    {
                        String abs_path = audio_file.getAbsolutePath();
                        // Only paths containing .. are canonicalized; example:
                        // /sd/lists/../music/a.mp3 becomes /sd/music/a.mp3. getCanonicalPath can
                        // throw IOException, which ends the read keeping the tracks found so far.
                        if (abs_path.contains(".."))
                        {
                            abs_path = audio_file.getCanonicalPath();
                        }
                        m_Tracks.add(new Track(-1, Uri.parse(abs_path)));
                    }
                    else
                    {
                        GMLog.e(TAG, "Cannot find " + line + " from playlist");
                    }
                }
            }

            // close the file
            file_reader.close();
        }
        catch (FileNotFoundException e)
        {
            GMLog.e(TAG, "Playlist file not found: " + m_File.getName());
        }
        catch (IOException e)
        {
            GMLog.e(TAG, "IOException: " + m_File.getName());
        }
        finally
        {
            if (file_stream != null)
            {
                try
                {
                    file_stream.close();
                }
                catch (IOException e)
                {
                    GMLog.e(TAG, "IOException: " + m_File.getName());
                }
            }
        }

        return;
    }

    /**
     * m_Tracks is replaced by the given list, so afterwards it holds only the appended tracks, not
     * the ones already in the file.
     */
    public void appendTracks(ArrayList<ITrack> Tracks)
    {
        //Set the list of tracks.
        m_Tracks = Tracks;
        writeHelper(true);
    }

}
