/*
 * Contract for storing the current playlist: open before use and close after, then clear it,
 * insert one or several tracks at an index, remove the entry at an index, and read back the full
 * track list or the summed duration.
 */
package prirelor.gmmp.data.playlist;

import android.net.Uri;

import prirelor.gmmp.core.ITrack;

import java.util.ArrayList;

public interface IPlaylistStorage {

    public static class PlaylistRecord
    {
        public final Uri TheUri;
        public final String Artist;
        public final String Title;

        public PlaylistRecord(final Uri TheUri, final String Artist, final String Title)
        {
            this.TheUri = TheUri;
            this.Artist = Artist;
            this.Title = Title;
        }
    }

    void open();
    void close();

    void clear();
    void insert(final int Index, final ITrack TheTrack);
    void insert(final int Index, final ArrayList<ITrack> TrackList);
    ArrayList<ITrack> getFullPlaylistInfo();
    long getTotalTime();
    void removeIndex(final int Index);
}
