package app.artsearch;

import java.util.List;

import albumart.search.AlbumArtSearch;
import app.media.AlbumArt;
import app.media.Release;
import io.reactivex.rxjava3.functions.Function;

/** Maps an album art source to the art it finds for one release. */
public final class ReleaseSearchMapper implements Function<AlbumArtSearch, List<AlbumArt>> {
    public final Release release;

    public ReleaseSearchMapper(Release release) {
        this.release = release;
    }

    @Override
    public List<AlbumArt> apply(AlbumArtSearch search) {
        return search.searchAlbum(release);
    }
}
