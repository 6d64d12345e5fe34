package app.info.view;

import app.media.Artist;

/**
 * Info item exposing a genre's (an Artist row's) name as its genre, the %ge% token.
 */
public final class ListInfoItem extends ListCollector {

    public final Artist source;

    public ListInfoItem(
            Artist source
    ) {
        this.source = source;
    }

    @Override
    public String getGenre() {
        return this.source.name;
    }
}
