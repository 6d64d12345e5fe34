/*
 * RxJava mapping function that casts each incoming item to ArtistArtSearch and runs its
 * searchArtist for the episode fixed at construction.
 */
package app.artistsearch;

import io.reactivex.rxjava3.functions.Function;
import app.media.Episode;

public final class ArtistSearchMapper<T, R> implements Function {
    public final Episode query;

    public ArtistSearchMapper(Episode query) {
        this.query = query;
    }

    @Override
    public Object apply(Object o) {
        ArtistArtSearch search = (ArtistArtSearch) o;
        return search.searchArtist(query);
    }

}
