package prirelor.gmmp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.cue.CUETrack;
import prirelor.gmmp.util.GMLog;

import java.io.File;
import java.util.ArrayList;

/**
 * Static helpers. Preference writes use commit, which writes synchronously, so a read right
 * afterwards sees the new value.
 */
public class MusicServiceActionHelper
{
    private static final String TAG = "ActionHelper";

    public static final String PREF_CLEAN_DB_AFTER_DELETE = "browser_clean_after_delete";

    /*
     * Toggles repeat on and off
     */
    public static void toggleRepeat(MusicService musicService)
    {
        // We get the repeat mode, then set it to be the opposite
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(musicService);
        boolean repeat = prefs.getBoolean("gen_repeat_enabled", false);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("gen_repeat_enabled", !repeat);
        edit.commit(); // save changes
    }

    /*
     * Seeks forward or backwards in a track
     */
    public static void seek(MusicService musicService, boolean forward)
    {
        // Get current time and setting from preferences
        int position = musicService.getCurrentPosition();
        // Seek step is stored in seconds, default 5, which gives 5000 ms. The result is not
        // clamped: 3000 ms minus 5000 passes -2000 to seekTo.
        int change = PreferenceManager.getDefaultSharedPreferences(musicService).getInt("audio_seek_time", 5) * 1000;

        // If backwards, put change as a negative
        if (forward == false)
            change = -change;

        // Increase the current position by the amount of change
        position = position + change;

        // Seek to that position
        musicService.seekTo(position);
    }

    /*
     * Toggles shuffle. Stupid I know, but shuffle has many modes :S
     */
    public static void toggleShuffle(MusicService musicService, int mode)
    {
        // Get current shuffle mode
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(musicService);
        // Stored as a string; a non-numeric value throws NumberFormatException. Mode 0 cycles 0,
        // 1, 2, 0. A specific mode toggles between itself and 0: current 2 with mode 2 gives 0,
        // current 1 with mode 2 gives 2.
        int shuffle_mode = Integer.parseInt(prefs.getString("gen_shuffle_mode", "0"));

        if (mode == 0) {
            // Go to next on the list in order
            shuffle_mode++;

            // Make sure we're not over the edge :S
            if (shuffle_mode > 2)
                shuffle_mode = 0;
        } else if (shuffle_mode == mode) {
            // Basically if we're on the specified shuffle mode, just reset to 0.
            shuffle_mode = 0;
        } else {
            // The only other option is a specific shuffle mode
            shuffle_mode = mode;
        }

        // Set new shuffle mode
        setShuffleMode(musicService, shuffle_mode);
    }

    /*
     * Sets the shuffle mode to the given mode
     */
    public static void setShuffleMode(Context context, int shuffleMode)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Written as a string to match the parseInt read in toggleShuffle.
        edit.putString("gen_shuffle_mode", String.valueOf(shuffleMode));
        edit.commit();
    }

    /*
     * Changes the music volume by the given amount
     */
    public static void changeVol(MusicService musicService, int amount)
    {
        // Get the audio manager from system service, and get current volume setting
        AudioManager audio_mgr = (AudioManager) musicService.getSystemService(Context.AUDIO_SERVICE);
        // Result is clamped to 0..stream maximum. FLAG_SHOW_UI shows the system volume panel.
        int vol_setting = audio_mgr.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Increase volume by the amount specified
        vol_setting = vol_setting + amount;

        // Set limits here
        if (vol_setting < 0)
            vol_setting = 0;
        else if (vol_setting > audio_mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
            vol_setting = audio_mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Set volume control
        audio_mgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol_setting, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Deletes children before their directory, because delete fails on a non-empty directory.
     * Stops at the first failure and leaves the rest in place. A path that is neither file nor
     * directory returns true. An exception, including a null listFiles result, is logged and
     * returns false.
     */
    public static boolean recursiveDelete(MusicService musicService, File selectedFile)
    {
        boolean ret = false;

        try {
            if (selectedFile.isDirectory()) {
                File[] files = selectedFile.listFiles();

                for (File file : files) {
                    if (recursiveDelete(musicService, file) == false)
                        return false; // Avoid unnecessary loops
                }

                // Now delete the directory
                return selectedFile.delete();
            } else if (selectedFile.isFile()) {

                // Handle file deletion stuff here
                if (musicService != null)
                    musicService.handleDeleteFile(selectedFile);

                // Now delete the file, if possible
                if (selectedFile.delete() == false) {
                    GMLog.e(TAG, "Failed to delete " + selectedFile.getAbsolutePath());
                    return false;
                }
            }

            ret = true;
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        }

        return ret;
    }

    /**
     * Returns false only for a null list. A non-null list returns true whatever the individual
     * deletions did.
     */
    public static boolean deleteTrackList(MusicService musicService, ArrayList<ITrack> trackList)
    {
        boolean ret = false;

        if (trackList != null) {
            ret = true;

            for (int i = 0; i < trackList.size(); i++) {
                ITrack track = trackList.get(i);

                // Exact class match, so subclasses of CUETrack do not get their cue sheet deleted.
                if (track.getClass() == CUETrack.class) {
                    // Was a CUE track - so delete the associated cue sheet
                    CUETrack cue_track = (CUETrack)track;
                    String cue_filename = cue_track.getCUEFilename();
                    File cue_file = new File(cue_filename);
                    cue_file.delete();
                }

                if (track.getUri() != null) {
                    // The URI's string form is used directly as a file path.
                    File delete_file = new File(track.getUri().toString());
                    recursiveDelete(musicService, delete_file);
                }
            }
        }
        return ret;
    }
}
