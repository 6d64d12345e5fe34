/*
 * Holds the play queue as an in-memory list of tracks mirrored into a storage backend, with the
 * current index saved to shared preferences. Each insert, remove, move and clear updates the list
 * and the storage together, then rebuilds the no-repeat shuffle pool to match. Shuffle works in
 * two steps: randomizeNextIndex picks m_NextIndex without moving the current index, while
 * pushPlayedIndex and popPlayedIndex keep a history stack for going back. The main constructor
 * loads the saved queue before reading the shuffle preference, because rebuilding the pool needs
 * the loaded size and index.
 */
package prirelor.gmmp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import prirelor.gmmp.data.playlist.GMMLPlaylistStorage;
import prirelor.gmmp.data.playlist.IPlaylistStorage;
import prirelor.gmmp.util.FileComparator;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.NoRepeatGenerator;
import prirelor.gmmp.util.SupportedFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Stack;

public class Playlist {

    private static final String TAG                              = "Playlist";
    
    public static final String  PLAYLIST_FILE_TABLE_NAME         = "playlist_file_table";
    public static final String  PLAYLIST_FILE_ID                 = "playlist_file_id";
    public static final String  PLAYLIST_FILE_DISPLAY_NAME       = "playlist_file_display_name";
    public static final String  PLAYLIST_FILE_URI                = "playlist_file_uri";

    // Preference key holding the current playlist index
    public static final String  PLAYLIST_CURRENT_INDEX            = "pref_playlist_current_index";

    /**
     * String values of the on-completion preference; this class only declares them and never reads
     * the preference.
     */
    public static final String  PREF_ON_COMPLETION                = "playlist_oncompletion";
    public static final String  PREF_ON_COMPLETION_STOP           = "1";
    public static final String  PREF_ON_COMPLETION_PLAY_RANDOM    = "2";
    public static final String  PREF_ON_COMPLETION_LOOP_PLAYLIST  = "3";
    public static final String  PREF_ON_COMPLETION_PLAY_RANDOM_ALBUM = "4";
    public static final String  PREF_ON_COMPLETION_PLAY_REST_OF_ALBUM = "5";
    public static final String  PREF_ON_COMPLETION_PLAY_NEXT_FOLDER = "6";
    public static final String  PREF_ON_COMPLETION_PLAY_NEXT_FILE = "7";

    // Playlist file types that we support
    public static final String[] SUPPORTED_FILETYPES = { "m3u", "pls", "wpl", "m3u8" };

    // How the playlist is stored
    private Context              m_Context;
    private IPlaylistStorage     m_PlaylistStorage;
    private SharedPreferences    m_Preferences;

    private ArrayList<ITrack>    m_Playlist;
    private Random               m_Random;

    /**
     * Index of the track treated as playing; written to preferences through updateIndex whenever
     * it changes by setIndex, increment, decrement, pop, remove or clear.
     */
    private int                  m_PlaylistIndex;
    /**
     * Only randomizeNextIndex and the constructors write this; nothing here copies it into
     * m_PlaylistIndex.
     */
    private int                  m_NextIndex;

    /**
     * History of indices pushed before moving on, popped by popPlayedIndex to step back.
     */
    private Stack<Integer>       m_PlayedIndices;
    /**
     * Pool of indices not yet played in shuffle, consulted only while m_ShuffleNoRepeat is true.
     */
    private NoRepeatGenerator    m_NonPlayedIndices;

    private boolean              m_ShuffleNoRepeat;

    private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                                                                         public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                                                                             // Toggling the setting rebuilds the pool at once,
                                                                             // excluding the current track.
                                                                             if (key.equals("gen_shuffle_no_repeats")) {
                                                                                 m_ShuffleNoRepeat = sharedPreferences.getBoolean("gen_shuffle_no_repeats", true);
                                                                                 setupNonPlayed(true);
                                                                             }
                                                                         }
                                                                     };

    public Playlist(Context TheContext) {
        m_Playlist = new ArrayList<ITrack>();
        m_Context = TheContext;
        m_Preferences = PreferenceManager.getDefaultSharedPreferences(m_Context);
        m_Random = new Random();

        m_PlaylistIndex = 0;
        m_NextIndex = 0;

        m_PlayedIndices = new Stack<Integer>();
        m_NonPlayedIndices = new NoRepeatGenerator();

        // The default "1" selects GMMLPlaylistStorage, which is opened before the saved queue is
        // read from it.
        String the_storage = m_Preferences.getString("music_source_select", "1");
        if (the_storage.equals("1")) {
            m_PlaylistStorage = new GMMLPlaylistStorage(m_Context);
        }

        m_PlaylistStorage.open();
        retrievePlaylistState();

        m_ShuffleNoRepeat = m_Preferences.getBoolean("gen_shuffle_no_repeats", true);
        setupNonPlayed(true);

        m_Preferences.registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
    }

    /**
     * A copy of a queue (its tracks and the playing index) for reading, kept nowhere: what
     * MusicService.getPlaylist gives the older screens.
     */
    public Playlist(ArrayList<ITrack> tracks, int index) {
        // No storage or preferences are set here, so only read methods such as get, size and
        // getIndex suit this copy; m_ShuffleNoRepeat stays false.
        m_Playlist = tracks;
        m_PlaylistIndex = index;
        m_NextIndex = index;
        m_Random = new Random();
        m_PlayedIndices = new Stack<Integer>();
        m_NonPlayedIndices = new NoRepeatGenerator();
    }

    public void cleanup() {
        m_PlaylistStorage.close();
        m_PlaylistStorage = null;
        m_Preferences.unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
        m_PreferenceChangeListener = null;
        m_Preferences = null;
        m_Context = null;
    }

    public void add(ITrack MediaTrack) {
        insert(MediaTrack, m_Playlist.size());
    }

    public void add(ArrayList<ITrack> MediaArray) {
        insert(MediaArray, m_Playlist.size());
    }

    public void add(File FileRef) {
        insert(FileRef, m_Playlist.size());
    }

    public void add(File[] FileRefs) {
        insert(FileRefs, m_Playlist.size());
    }

    public void insert(ITrack MediaTrack, int Position) {

        // Positions past the end are clamped to an append; with 4 tracks, Position 9 becomes 4.
        if (Position > m_Playlist.size()) {
            Position = m_Playlist.size();
        }

        m_Playlist.add(Position, MediaTrack);
        m_PlaylistStorage.insert(Position, MediaTrack);
        setupNonPlayed(true);
    }

    public void insert(ArrayList<ITrack> MediaArray, int Position) {
        if (MediaArray != null && MediaArray.size() > 0) {
            if (Position > m_Playlist.size()) {
                Position = m_Playlist.size();
            }

            m_Playlist.addAll(Position, MediaArray);
            m_PlaylistStorage.insert(Position, MediaArray);
            setupNonPlayed(true);
        }
    }

    public int insert(File FileRef, int Position) {
        int pos = Position;

        if (FileRef.isFile()) {
            // Files become tracks with id -1 and a Uri built from the path; pos++ passes the
            // current slot and advances for the caller.
            Track new_track = new Track(-1, Uri.parse(FileRef.getPath()));
            insert(new_track, pos++);
        } else if (FileRef.isDirectory()) {
            // Directories are expanded through the supported-file filter, sorted by name
            // ascending, and inserted depth-first. Each call returns the next free position, so
            // inserting a folder holding two files at 3 fills 3 and 4 and returns 5. A null
            // listing inserts nothing and returns Position unchanged.
            File[] files = FileRef.listFiles(new SupportedFileFilter());
            if (files != null) {
                // RECURSION!!!! =D
                Arrays.sort(files, FileComparator.getNameAsc());

                for (File file : files) {
                    pos = insert(file, pos);
                }
            }
        }

        return pos;
    }

    public int insert(File[] FileRefs, int Position) {

        // Sorts the caller's array in place before inserting it, so the array's order changes too.
        Arrays.sort(FileRefs, FileComparator.getNameAsc());

        int pos = Position;
        for (File file : FileRefs) {
            pos = insert(file, pos);
        }

        return pos;
    }

    public void clear() {
        m_Playlist.clear();
        m_PlaylistIndex = 0;
        m_PlaylistStorage.clear();
        resetPlayedIndices();
        // Persists index 0 so a reload starts at the top of the now empty queue.
        updateIndex(m_PlaylistIndex);
    }

    public ITrack get(int Index) {
        ITrack track = null;
        try {
            // Indices at or past the end return null; a negative index throws inside the try, is
            // logged, and also yields null.
            if (Index < m_Playlist.size()) {
                track = m_Playlist.get(Index);
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        }

        return track;
    }

    public int size() {
        return m_Playlist.size();
    }

    public int getIndex() {
        return m_PlaylistIndex;
    }

    public int getNextIndex() {
        return m_NextIndex;
    }

    public int getOpenIndex() {
        // The position where add appends, equal to the current size.
        return m_Playlist.size();
    }

    public void setIndex(int Index) {
        // No range check is done here; the value is stored and persisted as given.
        m_PlaylistIndex = Index;
        updateIndex(Index);
    }

    public int incrementIndex() {
        // Stops at the last track: with 5 tracks and index 4 it returns 4 and writes nothing.
        if (m_PlaylistIndex < m_Playlist.size() - 1) {
            m_PlaylistIndex++;
            updateIndex(m_PlaylistIndex);
        }

        return m_PlaylistIndex;
    }

    public int decrementIndex() {
        m_PlaylistIndex = Math.max(0, m_PlaylistIndex - 1);
        updateIndex(m_PlaylistIndex);

        return m_PlaylistIndex;
    }

    public void randomizeNextIndex() {
        int new_index = m_PlaylistIndex;
        int playlist_max_index = m_Playlist.size();

        // With 0 or 1 tracks m_NextIndex is left as it was, which also keeps the loop below from
        // spinning forever.
        if (playlist_max_index <= 1) {
            return;
        }

        if (!m_ShuffleNoRepeat) {
            // Redraws until the pick differs from the current index; with 3 tracks and index 1 it
            // ends on 0 or 2.
            while (m_PlaylistIndex == new_index) {
                new_index = m_Random.nextInt(playlist_max_index);
            }
        } else {
            int non_played_size = m_NonPlayedIndices.size();
            // When one index is left it is taken and the pool is refilled without excluding the
            // current track, so a new round can include it.
            if (non_played_size == 1) {
                new_index = m_NonPlayedIndices.next();
                setupNonPlayed(false);
            } else if (non_played_size > 1) {
                new_index = m_NonPlayedIndices.next(m_PlaylistIndex);
            } else {
                GMLog.e(TAG, "randomizing index error");
            }
        }

        GMLog.d(TAG, "index = " + new_index);
        m_NextIndex = new_index;
    }

    public void pushPlayedIndex() {
        m_PlayedIndices.push(m_PlaylistIndex);
    }

    // Pops off into m_PlaylistIndex
    public boolean popPlayedIndex() {

        boolean index_set = false;

        if (m_PlayedIndices.size() > 0) {
            // The track being left goes back into the pool so it can be drawn again later.
            if (m_ShuffleNoRepeat) {
                m_NonPlayedIndices.add(m_PlaylistIndex);
            }

            // Clamped to the last index in case the queue shrank after the push: a pushed 7 on a
            // 5-track queue becomes 4.
            m_PlaylistIndex = Math.min(m_PlayedIndices.pop(), m_Playlist.size() - 1);
            updateIndex(m_PlaylistIndex);
            index_set = true;
        }

        return index_set;
    }

    public void resetPlayedIndices() {
        m_PlayedIndices.clear();
    }

    public void setupNonPlayed(boolean IgnoreCurrentIndex) {

        if (m_ShuffleNoRepeat) {
            GMLog.d(TAG, "Reseting non played track list");
            // Rebuilt from the highest index, size - 1, on every size change so the pool never
            // refers to positions that no longer exist.
            m_NonPlayedIndices.reset(m_Playlist.size() - 1);
            if (IgnoreCurrentIndex) {
                m_NonPlayedIndices.remove(m_PlaylistIndex);
            }
        }
    }

    public ITrack getTrackAtIndex() {
        ITrack track = null;

        try {
            int playlist_size = m_Playlist.size();
            // Guards against a stale index after the queue shrank; an empty queue also returns
            // null here.
            if (m_PlaylistIndex >= playlist_size) {
                GMLog.v(TAG, "getTrackAtIndex(): playlist index is greater than playlist size. Returning null");
                return null;
            }

            if (playlist_size != 0) {
                track = m_Playlist.get(m_PlaylistIndex);
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        }

        return track;
    }

    public void remove(int Index) {
        // The current track is never removed. Removing an earlier one shifts the index down so it
        // still points at the same track: index 3, remove 1, index becomes 2.
        if (Index != m_PlaylistIndex) {
            if (Index < m_Playlist.size()) {
                GMLog.d(TAG, "remove(): Removing index:" + Index);
                m_Playlist.remove(Index);
                m_PlaylistStorage.removeIndex(Index);

                if (Index < m_PlaylistIndex) {
                    m_PlaylistIndex--;
                    updateIndex(m_PlaylistIndex);
                }
            } else {
                GMLog.e(TAG, "Index " + Index + " >= playlist size (" + m_Playlist.size() + ")");
            }
            // Runs even for an out-of-range index, though the list is unchanged then.
            setupNonPlayed(true);
        } else {
            GMLog.d(TAG, "remove(): Index == m_PlaylistIndex, do nothing");
        }

    }

    public void move(int From, int To) {
        ITrack the_track = m_Playlist.get(From);

        // The track is removed from both list and storage, then re-added through insert, which
        // writes both back and rebuilds the pool.
        m_Playlist.remove(From);
        m_PlaylistStorage.removeIndex(From);
        insert(the_track, To);

        // Keeps the index on the same track. With current 2, moving 0 to 4 shifts it to 1; moving
        // 5 to 1 shifts it to 3.
        if (From == m_PlaylistIndex) {
            setIndex(To);
        } else {
            if (From < m_PlaylistIndex && To >= m_PlaylistIndex) {
                setIndex(m_PlaylistIndex - 1);
            } else if (From > m_PlaylistIndex && To <= m_PlaylistIndex) {
                setIndex(m_PlaylistIndex + 1);
            }
        }
    }

    public ArrayList<ITrack> getPlaylist() {
        return m_Playlist;
    }

    public void randomize() {
        if (m_Playlist.size() > 0) {

            // The current track is kept at the front and only the rest is shuffled, so playback
            // continues from index 0 without a jump.
            ITrack current_track = getTrackAtIndex();

            // Clamping keeps the remove below in range when the saved index is stale.
            if (m_PlaylistIndex >= m_Playlist.size()) {
                m_PlaylistIndex = m_Playlist.size() - 1;
            }

            if (m_PlaylistIndex < 0) {
                m_PlaylistIndex = 0;
            }

            m_Playlist.remove(m_PlaylistIndex);
            Collections.shuffle(m_Playlist);
            m_Playlist.add(0, current_track);

            setIndex(0);
            resetPlayedIndices();
            // Storage is cleared and rewritten in the new order, since the shuffle reordered every
            // entry after the first.
            m_PlaylistStorage.clear();
            m_PlaylistStorage.insert(0, m_Playlist);
        }
    }

    public void retrievePlaylistState() {

        GMLog.i(TAG, "Retrieving playlist from database()");

        m_Playlist.clear();
        // Replaces the list object with the one from storage; a saved index at or past its size
        // falls back to 0.
        m_Playlist = m_PlaylistStorage.getFullPlaylistInfo();
        m_PlaylistIndex = m_Preferences.getInt(PLAYLIST_CURRENT_INDEX, 0);

        if (m_PlaylistIndex >= m_Playlist.size()) {
            m_PlaylistIndex = 0;
        }
    }

    public long getTotalTime() {
        return m_PlaylistStorage.getTotalTime();
    }

    private void updateIndex(int Index) {
        GMLog.v(TAG, "updateIndex()");
        SharedPreferences.Editor editor = m_Preferences.edit();
        editor.putInt(PLAYLIST_CURRENT_INDEX, Index);
        // commit writes synchronously, so the index is on disk before this returns.
        editor.commit();
    }
}
