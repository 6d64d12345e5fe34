/*
 * Saves the music service's current queue, or a new empty playlist, as a playlist file named
 * through Android dialogs. showSaveDialog builds the path in the configured folder, then calls
 * savePlaylist or createEmptyPlaylist directly, or confirmOverwrite first when that file exists.
 * Declining the overwrite reopens the name dialog with the same flags, so the user can retry. Both
 * writers ingest the file, show a toast and notify the optional listener.
 */
package prirelor.gmmp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import prirelor.gmmp.R;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.data.ingest.GMMLIngest;
import prirelor.gmmp.data.playlist.M3UFile;
import prirelor.gmmp.skin.SkinManager;

import java.io.File;
import java.util.ArrayList;

public class PlaylistUtil
{
    private static final String TAG = "PlaylistUtil";

    /**
     * Callback run after a playlist file is written and ingested; savePlaylist never calls it when
     * the queue is empty or the service is unbound.
     */
    public static interface OnPlaylistSaveCompleteListener
    {
        public void onPlaylistSaveComplete();
    }

    public static void showSaveDialog(Activity TheActivity, MusicServiceConnection MusicServiceConn)
    {
        showSaveDialog(TheActivity, MusicServiceConn, false, null);
    }

    public static void showSaveDialog(final Activity TheActivity, final MusicServiceConnection MusicServiceConn, final boolean EmptyPlaylist,
            final OnPlaylistSaveCompleteListener CompleteListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(TheActivity);
        final EditText m_Text = new EditText(SkinManager.getInstance().getContext());
        m_Text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        builder.setTitle(TheActivity.getString(R.string.choose_playlist_name));
        builder.setView(m_Text);
        builder.setCancelable(true);
        // Only a positive button is set; because the dialog is cancelable, back or an outside
        // touch dismisses it with nothing saved and no listener call.
        builder.setPositiveButton(TheActivity.getString(R.string.save), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                /* get global preference for save location */
                String storage_path = PlaylistUtil.getPlaylistLocation(TheActivity, MusicServiceConn);

                String playlist_name = m_Text.getText().toString().trim();
                // The name is trimmed first, so a blank or spaces-only entry returns silently and
                // the dialog closes without saving.
                if (playlist_name.length() == 0)
                {
                    return;
                }

                // File joins folder and name with one separator whether or not the folder ends in
                // a slash: /x/gmmp/playlists/ and Road give /x/gmmp/playlists/Road.
                String playlist_filename = new File(storage_path, playlist_name).getPath();

                /* check if filename has an extension */
                if (!StringUtil.hasExtension(playlist_filename, Playlist.SUPPORTED_FILETYPES))
                {
                    // Reached when the lower-cased text after the last dot is not a listed
                    // playlist type: Road becomes Road.m3u, and Vol.2 becomes Vol.2.m3u unless 2
                    // is listed.
                    playlist_filename += ".m3u";
                }

                File playlist = new File(playlist_filename);

                // An existing file is only replaced after confirmOverwrite; the EmptyPlaylist flag
                // and listener travel with it so the same writer runs afterwards.
                if (playlist.exists())
                {
                    confirmOverwrite(TheActivity, MusicServiceConn, playlist_filename, playlist_name, EmptyPlaylist, CompleteListener);
                }
                else
                {
                    if (EmptyPlaylist)
                    {
                        createEmptyPlaylist(TheActivity, playlist_filename, playlist_name, CompleteListener);
                    }
                    else
                    {
                        savePlaylist(TheActivity, MusicServiceConn, playlist_filename, playlist_name, CompleteListener);
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the playlist_storage_path preference when it names an existing path, otherwise
     * gmmp/playlists/ under external storage; that fallback folder is neither checked nor created
     * here.
     */
    public static String getPlaylistLocation(Activity TheActivity, MusicServiceConnection MusicServiceConn)
    {
        /* get global preference for save location */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheActivity);
        String storage_path = prefs.getString("playlist_storage_path", "");
        if (storage_path.equals("") || !(new File(storage_path).exists()))
        {
            File external_dir;

            external_dir = Environment.getExternalStorageDirectory();

            /* fall back to the default folder on external storage */
            storage_path = external_dir.getPath() + "/gmmp/playlists/";
        }

        return storage_path;
    }

    /**
     * Yes runs the writer selected by EmptyPlaylist on the already resolved filename; No reopens
     * the name dialog with the same flags and listener; back dismisses it with nothing written.
     */
    public static void confirmOverwrite(final Activity TheActivity, final MusicServiceConnection MusicServiceConn, final String PlaylistFilename,
            final String PlaylistName, final boolean EmptyPlaylist, final OnPlaylistSaveCompleteListener CompleteListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(TheActivity);
        builder.setTitle(TheActivity.getString(R.string.overwrite_playlist));
        builder.setPositiveButton(TheActivity.getString(R.string.comp_yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                if (EmptyPlaylist)
                {
                    createEmptyPlaylist(TheActivity, PlaylistFilename, PlaylistName, CompleteListener);
                }
                else
                {
                    savePlaylist(TheActivity, MusicServiceConn, PlaylistFilename, PlaylistName, CompleteListener);
                }
            }
        });
        builder.setNegativeButton(TheActivity.getString(R.string.comp_no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                showSaveDialog(TheActivity, MusicServiceConn, EmptyPlaylist, CompleteListener);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes the service's current queue as M3U, ingests it under PlaylistName and toasts the
     * outcome. When MusicServiceConn.get returns null nothing happens: no file, toast or listener
     * call. An empty queue only logs and toasts an error, leaving any existing file unchanged even
     * after an overwrite was confirmed.
     */
    public static void savePlaylist(Activity TheActivity, MusicServiceConnection MusicServiceConn, String PlaylistFilename, String PlaylistName,
            final OnPlaylistSaveCompleteListener CompleteListener)
    {
        MusicService music_service;

        music_service = MusicServiceConn.get();

        if (music_service != null)
        {
            ArrayList<ITrack> track_list = music_service.getPlaylist().getPlaylist();

            String result_string;
            if (track_list.size() > 0)
            {

                // The file is written and closed before its path is passed to ingestPlaylistFile,
                // so the ingest is given the finished contents.
                M3UFile m3u_file = new M3UFile(new File(PlaylistFilename));
                m3u_file.setTracks(track_list);
                m3u_file.write();
                m3u_file.close();

                /* now ingest and display */
                GMMLIngest ingest = new GMMLIngest(TheActivity.getApplicationContext());
                ingest.ingestPlaylistFile(PlaylistFilename, PlaylistName);
                result_string = PlaylistName + " " + TheActivity.getString(R.string.saved);

                if (CompleteListener != null)
                {
                    CompleteListener.onPlaylistSaveComplete();
                }
            }
            else
            {
                result_string = TheActivity.getString(R.string.no_tracks_in_playlist_error);
                GMLog.w(TAG, result_string);
            }

            Toast toast = Toast.makeText(TheActivity, result_string, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Writes an M3U file with no tracks, then ingests and toasts like savePlaylist; no music
     * service is involved, so it works while the service is unbound, and here the listener runs
     * after the toast.
     */
    public static void createEmptyPlaylist(Activity TheActivity, String PlaylistFilename, String PlaylistName,
            final OnPlaylistSaveCompleteListener CompleteListener)
    {
        M3UFile m3u_file = new M3UFile(new File(PlaylistFilename));
        m3u_file.write();
        m3u_file.close();

        /* now ingest and display */
        GMMLIngest ingest = new GMMLIngest(TheActivity.getApplicationContext());
        ingest.ingestPlaylistFile(PlaylistFilename, PlaylistName);
        String result_string = PlaylistName + " " + TheActivity.getString(R.string.saved);

        Toast toast = Toast.makeText(TheActivity, result_string, Toast.LENGTH_SHORT);
        toast.show();

        if (CompleteListener != null)
        {
            CompleteListener.onPlaylistSaveComplete();
        }

    }
}
