package details;

import adapters.HeaderAdapter;
import album.AlbumDetails;

/**
 * A details screen's presenter: the album it shows is kept in its state, and its view (null while
 * none is bound) has an optional header row above the items.
 */
public abstract class DetailsPresenter {
    public final State state = new State();
    public DetailsView view;

    /** The header row's adapter, null when the list has none. */
    public abstract HeaderAdapter getHeaderAdapter();

    /** Whether a header row sits above the items (and shifts their positions by one). */
    public abstract boolean hasHeader();

    public static final class State {
        public AlbumDetails album;
    }
}
