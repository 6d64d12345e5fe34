/*
 * Reduces a track list to a pair of counts for an Rx map step.
 */
package ui.detail;

import io.reactivex.rxjava3.functions.Function;
import app.media.Track2;

import app.util6.Pair2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Maps a track list to its size and the number of distinct albums in it
public final class DistinctCounter<T, R> implements Function {
    /**
     * Shared stateless instance, used by AlbumArtPresenter's track stream.
     */
    public static final DistinctCounter INSTANCE = new DistinctCounter<>();

    @Override
    public final Object apply(Object obj) {
        List tracks = (List) obj;
        int totalTracks = tracks.size();
        Set seenAlbums = new HashSet<>();
        List uniqueTracks = new ArrayList<>();

        for (Object track : tracks) {
            Object album = ((Track2) track).album;
            // add returns false for a repeat, so only each album's first track counts. Albums A,
            // A, B give (3, 2); an empty list gives (0, 0).
            if (seenAlbums.add(album)) {
                uniqueTracks.add(track);
            }
        }

        int distinctAlbums = uniqueTracks.size();
        return new Pair2<>(totalTracks, distinctAlbums);
    }
}
