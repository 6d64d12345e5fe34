package albumart.search;

import app.media.Release;

import rxfunc.Mapper;

/**
 * Maps an AlbumArtSearch to its searchAlbum result for a fixed release. Any other input fails the
 * cast with ClassCastException.
 */
public final class AlbumSearchMapper<T, R> implements Mapper {

    public final Release album;

    public AlbumSearchMapper(Release album) {
        this.album = album;
    }

    @Override
    public final Object apply(Object t) {
        AlbumArtSearch albumArtSearch = (AlbumArtSearch) t;
        return albumArtSearch.searchAlbum(album);
    }
}
