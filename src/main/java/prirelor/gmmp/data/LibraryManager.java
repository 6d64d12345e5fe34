package prirelor.gmmp.data;

import android.provider.MediaStore;

import prirelor.gmmp.data.query.MediaQuery;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.data.stats.LibraryStats;

/**
 * The library as the settings screen reports on it.
 */
public class LibraryManager {
    private static LibraryManager instance;

    public static synchronized LibraryManager getInstance() {
        if (instance == null) {
            instance = new LibraryManager();
        }
        return instance;
    }

    /**
     * The counts of the library's songs, artists, album artists, albums and genres: from the library
     * database when one is open, else from the device's media store (all 0 when neither is).
     */
    public LibraryStats getStats() {
        IMusicSource source = DataManager.getInstance().getMusicSource();
        if (source == null) {
            MediaQuery query = DataManager.getInstance().getMediaQuery();
            if (query == null) {
                return new LibraryStats(0, 0, 0, 0, 0);
            }
            long artists = query.count(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI);
            return new LibraryStats(query.getTrackCount(), artists, artists,
                    query.count(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI),
                    query.count(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI));
        }
        return new LibraryStats(source.getSongCount(), source.getArtistCount(), source.getAlbumArtistCount(),
                source.getAlbumCount(), source.getGenreCount());
    }
}
