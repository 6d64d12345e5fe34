/*
 * Collects tracks for a playlist and appends them to whichever playlist file the user picks. One
 * constructor takes a ready track list; the other starts a thread that builds the list from a
 * playlist file, cue sheet, folder or single file. Either one can launch SaveToPlaylistActivity
 * with request code 742, and onActivityResult then writes the tracks into the chosen file on a
 * ProgressBarTask. Both background tasks lock the helper instance, so the loader and the writer
 * never touch m_TracksToAdd at the same time.
 */
package prirelor.gmmp.data.playlist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import prirelor.gmmp.R;
import prirelor.gmmp.activities.SaveToPlaylistActivity;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.Track;
import prirelor.gmmp.data.cue.CUEFile;
import prirelor.gmmp.data.ingest.GMMLIngest;
import prirelor.gmmp.util.FileComparator;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.SupportedFileFilter;
import prirelor.gmmp.views.ProgressBarTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AddToPlaylistHelper
    {
    private static final String TAG = "AddToPlaylistHelper";

    /**
     * Keys for m_Bundle, which records the source file and its kind so onSaveInstanceState can
     * store it under BUNDLE.
     */
    public static final String BUNDLE_EXTRA_IS_DIRECTORY = "atp_directory";
    public static final String BUNDLE_EXTRA_IS_PLAYLIST = "atp_playlist";
    public static final String BUNDLE_EXTRA_IS_CUESHEET = "atp_cuesheet";
    public static final String BUNDLE_EXTRA_FILENAME = "atp_filename";
    public static final String BUNDLE = "atp_bundle";

    /**
     * Holds the caller's bundle in the list constructor; in the file constructor it is built from
     * the file arguments.
     */
    Bundle m_Bundle;

    /**
     * Stays null until the loader thread assigns it, and is null again when loading finds nothing;
     * the save task then logs that nothing was selected.
     */
    private ArrayList<ITrack> m_TracksToAdd;

    public AddToPlaylistHelper(final Activity TheActivity,
                               ArrayList<ITrack> TracksToAdd,
                               Bundle TheBundle,
                               boolean StartActivity)
        {
        m_TracksToAdd = TracksToAdd;
        m_Bundle = TheBundle;
        if (StartActivity)
            startPlaylistActivity(TheActivity);
        }

    /**
     * The flags are tested in the order playlist, cue sheet, directory, so the first true flag
     * wins; when all are false the file becomes one track. The picker is launched at once, without
     * waiting for the loader thread.
     */
    public AddToPlaylistHelper(final Activity TheActivity,
                               final File FileToAdd,
                               final boolean IsDirectory,
                               final boolean IsPlaylist,
                               final boolean IsCueSheet,
                               boolean StartActivity)
        {
        m_Bundle = new Bundle();
        m_Bundle.putBoolean(BUNDLE_EXTRA_IS_DIRECTORY, IsDirectory);
        m_Bundle.putBoolean(BUNDLE_EXTRA_IS_PLAYLIST, IsPlaylist);
        m_Bundle.putBoolean(BUNDLE_EXTRA_IS_CUESHEET, IsCueSheet);
        m_Bundle.putString(BUNDLE_EXTRA_FILENAME,FileToAdd.getAbsolutePath());

        Runnable task = new Runnable()
            {
            @Override
            public void run()
                {
                synchronized(AddToPlaylistHelper.this)
                    {
                    try
                        {
                        if (IsPlaylist)
                            m_TracksToAdd = getTracksFromPlaylistFile(TheActivity, FileToAdd);
                        else if (IsCueSheet)
                            m_TracksToAdd = getTracksFromCueFile(TheActivity, FileToAdd);
                        else if (IsDirectory)
                            m_TracksToAdd = getTracksFromFolder(TheActivity, FileToAdd);
                        else
                            m_TracksToAdd = getTracksFromFile(TheActivity, FileToAdd);
                        }
                    catch (Throwable tr)
                        {
                        // On failure m_TracksToAdd keeps its null default, so a later save writes
                        // nothing.
                        GMLog.e(TAG,tr);
                        }
                    }
                }
            };
        new Thread(task).start();

        if (StartActivity)
            startPlaylistActivity(TheActivity);
        }

    protected void startPlaylistActivity(final Activity TheActivity)
        {
        Intent intent = new Intent(TheActivity.getApplicationContext(), SaveToPlaylistActivity.class);
        intent.putExtra("add_to_playlist_mode", true);
        // NO_HISTORY keeps the picker out of the back stack once it finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Request code 742 is the value onActivityResult checks for.
        TheActivity.startActivityForResult(intent, 742);
        }
    
    /**
     * Returns true for every OK result with data on request 742, even when the file is missing or
     * the background save fails, so callers can pass other results on.
     */
    public boolean onActivityResult(final Activity TheActivity,
                                    int RequestCode,
                                    int ResultCode,
                                    Intent TheIntent)
        {
        boolean ret = false;
        if (ResultCode == Activity.RESULT_OK &&
                RequestCode == 742 &&
                TheIntent != null)
            {
            final String filename = TheIntent.getStringExtra("selected_playlist");
            final File playlist_file = new File(filename);
            // A chosen file that does not exist is only logged; no tracks are written.
            if (playlist_file.exists())
                {
                Runnable task = new Runnable()
                    {
                    @Override
                    public void run()
                        {
                        synchronized(AddToPlaylistHelper.this)
                            {
                            if (m_TracksToAdd != null)
                                {
                                // The extension is lowercased, so "List.M3U" takes the m3u branch.
                                String ext = StringUtil.getExtension(filename).toLowerCase();

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheActivity);
                                // The encoding is used only to read the pls and wpl files; the m3u
                                // branch appends without reading.
                                String encoding = prefs.getString("playlist_encoding", "UTF-8");
                                if (ext.equals("m3u") || ext.equals("m3u8"))
                                    {
                                    M3UFile m3u_file = new M3UFile(playlist_file);
                                    m3u_file.appendTracks(m_TracksToAdd);
                                    m3u_file.close();
                                    }
                                else if(ext.equals("pls"))
                                    {
                                    PLSFile pls_file = new PLSFile(playlist_file);
                                    pls_file.read(encoding);
                                    pls_file.appendTracks(m_TracksToAdd);
                                    pls_file.close();
                                    }
                                else if(ext.equals("wpl"))
                                    {
                                    // The WPL file is read, its tracks are combined with the new
                                    // ones, the original is deleted and the result is written as
                                    // an m3u file with the same base name, so "mix.wpl" becomes
                                    // "mix.m3u".
                                    WPLFile pls_file = new WPLFile(playlist_file);
                                    pls_file.read(encoding);

                                    ArrayList<ITrack> tracks = pls_file.getTracks();
                                    pls_file.close();
                                    tracks.addAll(m_TracksToAdd);

                                    String no_extension = StringUtil.removeExtension(playlist_file.getAbsolutePath());
                                    playlist_file.delete();
                                    File m3u_file = new File(no_extension + ".m3u");

                                    M3UFile save_file = new M3UFile(m3u_file);
                                    save_file.setTracks(tracks);
                                    save_file.write();
                                    save_file.close();

                                    // Because the wpl file was deleted, the new m3u is ingested
                                    // into the library and dead links are removed.
                                    GMMLIngest ingest = new GMMLIngest(TheActivity);
                                    ingest.ingestPlaylistFile(m3u_file.getAbsolutePath(), m3u_file.getName());
                                    ingest.removeDeadLinks();
                                    ingest.close();
                                    }
                                 else
                                    {
                                    // Any other extension is only logged; the file is left
                                    // unchanged.
                                    GMLog.e(TAG, "Only m3u and m3u8 currently supported");
                                    }
                                }
                            else
                                {
                                GMLog.e(TAG,"Nothing selected to add to playlist");
                                }
                            }
                        }
                    };

                ProgressBarTask progress_bar = new ProgressBarTask(TheActivity, task);
                progress_bar.setMessage(TheActivity.getString(R.string.saving));
                progress_bar.start();
                }
            else
                {
                GMLog.e(TAG, "Cannot save to " + filename);
                }

            ret = true;
            }   // End ADD_TO_PLAYLIST
        return(ret);
        }

    public void onSaveInstanceState(Bundle SavedInstanceState)
        {
        // Only the source description is saved; a track list passed to the first constructor is
        // not kept across recreation.
        SavedInstanceState.putBundle(BUNDLE, m_Bundle);
        }

    private ArrayList<ITrack> getTracksFromPlaylistFile(final Activity TheActivity, File PlaylistFile)
        {
        ILoadablePlaylistFile playlist_file = PlaylistFileFactory.CreatePlaylistFile(TheActivity, PlaylistFile);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheActivity);
        String encoding = prefs.getString("playlist_encoding", "UTF-8");
        playlist_file.read(encoding);
        ArrayList<ITrack> tracks = playlist_file.getTracks();
        playlist_file.close();

        // An empty playlist becomes null, so the save step logs that nothing was selected.
        if (tracks.size()<=0)
            tracks = null;
        return(tracks);
        }

    private ArrayList<ITrack> getTracksFromCueFile(final Activity TheActivity, File CueFile)
        {
        CUEFile cuesheet = new CUEFile(TheActivity, CueFile);

        ArrayList<ITrack> tracks = null;
        // A cue sheet gives a single track for its audio file, not one per cue entry, and gives
        // null when it names no audio file.
        if (cuesheet.getAudioFile()!=null)
            {
            tracks = new ArrayList<>();
            tracks.add(createTrack(TheActivity, cuesheet.getAudioFile()));
            }
        return(tracks);
        }

    private ArrayList<ITrack> getTracksFromFolder(final Activity TheActivity, File Folder)
        {
        ArrayList<ITrack> tracks = new ArrayList<>();
        recursiveFileAdd(TheActivity, tracks, Folder);
        // A folder with no supported files at any depth yields null.
        if (tracks.size()<=0)
            tracks = null;
        return(tracks);
        }

    /**
     * Always yields exactly one track, whatever the file's type.
     */
    private ArrayList<ITrack> getTracksFromFile(final Activity TheActivity, File TheFile)
        {
        ArrayList<ITrack> tracks = new ArrayList<>();
        tracks.add(createTrack(TheActivity, TheFile));
        return(tracks);
        }

    private void recursiveFileAdd(final Activity TheActivity,
                                  ArrayList<ITrack> Files,
                                  File FileToAdd)
        {
        // listFiles returns null when the path is not a readable directory, which the check below
        // skips.
        File[] files = FileToAdd.listFiles(new SupportedFileFilter());
        if (files!=null)
            {
            // Entries are sorted before the walk, so each subfolder's tracks are inserted depth
            // first at that subfolder's sorted position.
            Arrays.sort(files, FileComparator.getTrackNoAsc());
            for(int i=0; i<files.length; i++)
                {
                if (files[i].isDirectory())
                    recursiveFileAdd(TheActivity, Files, files[i]);
                else if (files[i].isFile())
                    Files.add(createTrack(TheActivity, files[i]));
                }
            }
        }

    private ITrack createTrack(final Activity TheActivity, File TheFile)
        {
        // Every track built from a file gets the same fixed arguments; only the absolute path
        // differs.
        return(Track.createTrack(TheActivity,1L,TheFile.getAbsolutePath(),0,null));
        }
    }
