package app.media.browse;

import java.util.List;

/** The songs tab of the media browser; what it lists is handed to its EntryProcessor. */
public interface SongsTabView {
    /** Takes the entries loaded for the tab. */
    interface EntryProcessor {
        void process(List<?> entries);
    }
}
