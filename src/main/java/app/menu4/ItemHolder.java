package app.menu4;

import app.changelog.SongFilter;

/**
 * Adds nothing to SongFilter; the wrapped object passes straight up.
 */
public final class ItemHolder extends SongFilter {

    public ItemHolder(Object obj) {
        super(obj);
    }
}
