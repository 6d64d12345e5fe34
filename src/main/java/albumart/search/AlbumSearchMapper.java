/*
 * Adapts an AlbumArtSearch to an RxJava Function bound to one fixed release, so
 * FallbackAlbumArtSearch can map each search to its result list on parallel rails.
 */
package albumart.search;

import app.media.Release;

import io.reactivex.rxjava3.functions.Function;

public final class AlbumSearchMapper<T, R> implements Function {

    public final Release album;

    public AlbumSearchMapper(Release album) {
        this.album = album;
    }

    @Override
    public final Object apply(Object t) {
        // Any input that is not an AlbumArtSearch throws ClassCastException here.
        AlbumArtSearch albumArtSearch = (AlbumArtSearch) t;
        return albumArtSearch.searchAlbum(album);
    }
}
