/*
 * Accepts directories by one flag and regular files by three independent flags for music, playlist
 * and cue extensions; a file passes when any enabled group lists its lower-cased extension.
 */
package prirelor.gmmp.util;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.data.cue.CUEFile;

import java.io.File;
import java.io.FileFilter;

/** 
* A simple class to filter internally supported file types
*/
public class SupportedFileFilter implements FileFilter
{
    /**
     * These initial values are always overwritten, since every constructor delegates to the
     * four-argument one.
     */
    boolean m_IncludePlaylists = false;
    boolean m_IncludeMusic = false;
    boolean m_IncludeFolders = true;
    boolean m_IncludeCue = false;

    /**
     * Default constructor. Includes music and folders by default.
     */
    public SupportedFileFilter()
    {
        this(true, false, true, false);
    }

    public SupportedFileFilter(boolean IncludeMusic, boolean IncludePlaylists)
    {
        // Folders stay included and cues excluded unless the three- or four-argument form is used.
        this(IncludeMusic, IncludePlaylists, true, false);
    }

    public SupportedFileFilter(boolean IncludeMusic, boolean IncludePlaylists, boolean IncludeFolders)
    {
        this(IncludeMusic, IncludePlaylists, IncludeFolders, false);
    }

    public SupportedFileFilter(boolean IncludeMusic, boolean IncludePlaylists, boolean IncludeFolders, boolean IncludeCues)
    {
        m_IncludePlaylists = IncludePlaylists;
        m_IncludeMusic = IncludeMusic;
        m_IncludeFolders = IncludeFolders;
        m_IncludeCue = IncludeCues;
    }

    public boolean accept(File pathname)
    {
        boolean ret_val = false;

        // Directories are decided by m_IncludeFolders alone, so a folder named like song.mp3 is
        // never matched by extension.
        if (pathname.isDirectory())
        {
            ret_val = m_IncludeFolders;
        }
        else
        {
            String filename = pathname.toString();

            // Groups are tried as music, playlist, then cue; a name matching none stays false,
            // such as notes.txt or a name without a dot.
            if (m_IncludeMusic && StringUtil.hasExtension(filename, MusicService.SUPPORTED_FILE_TYPES))
            {
                ret_val = true;
            }
            else if (m_IncludePlaylists && StringUtil.hasExtension(filename, Playlist.SUPPORTED_FILETYPES))
            {
                ret_val = true;
            }
            else if (m_IncludeCue && StringUtil.hasExtension(filename, CUEFile.SUPPORTED_FILETYPES))
            {
                ret_val = true;
            }
        }

        return (ret_val);
    }
};
