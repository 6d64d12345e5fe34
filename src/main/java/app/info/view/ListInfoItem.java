package app.info.view;

import app.media.Artist;

/**
 * Info item exposing an Artist's name as its format name.
 */
public final class ListInfoItem extends ListCollector {

    public final Artist source;

    public ListInfoItem(
            Artist source
    ) {
        this.source = source;
    }

    @Override
    public String getFormatName() {
        return this.source.name;
    }
}
