/*
 * Holds the state of the album art picker: its sort and grid settings, the view mode preference
 * built from the host view, and the current art list. setItems merges each new batch with the
 * stored list and drops entries whose source key repeats. Results that arrive in several batches
 * therefore accumulate without duplicates.
 */
package app.albumart2;

import app.collections.ListUtils;
import app.grid.GridState;
import app.list.SectionModel;
import app.media.AlbumArt;
import app.media.Release;
import app.preferences.GridSizePreference;
import app.preferences.ViewModePreference;
import app.sort.SortState;
import text.StringUtils;
import app.util6.Triple;
import art.EmbeddedArtUri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AlbumArtSelector extends SectionModel<AlbumArt> {
    /**
     * Sort mode and direction are kept under these two albumArtSelector preference keys.
     */
    public final SortState sortSetting = new SortState("albumArtSelector_sortMode", 3, "albumArtSelector_isDescending", false, "intNoSetting");
    public final GridSizePreference viewModeSetting;
    public final GridState viewSettings;
    public final int type;
    public final int requestCode;
    public Release source;
    public Long pendingId;

    @Override
    public final GridState getCurrentGridState() {
        return this.viewSettings;
    }

    @Override
    public final int getPriority() {
        return this.type;
    }

    public final void setItems(List<AlbumArt> items) {
        // On the first call nothing is stored yet, so the incoming list is kept as is without
        // deduplication; later calls merge.
        List<? extends AlbumArt> stored = this.items;
        if (stored != null) {
            ArrayList merged = ListUtils.plus(items, stored);

            // Remove art with the same source; embedded art is compared by its file path
            Set<String> uniques = new HashSet<>();
            List<AlbumArt> filtered = new ArrayList<AlbumArt>();
            // The first entry seen for each key wins, so the order of the merged list decides
            // which duplicate survives.
            for (Object item : merged) {
                AlbumArt art = (AlbumArt) item;
                boolean embedded = StringUtils.startsWith(art.url, "EMB|");
                String uri = art.url;
                if (embedded) {
                    // For embedded art the key becomes the first part returned by
                    // EmbeddedArtUri.parse; other art is keyed by its full url.
                    Triple<String, Long, Boolean> p = EmbeddedArtUri.parse(uri);
                    uri = p.first;
                    long modifiedTime = p.second != null ? p.second : 0L;
                    if (p.third) {
                        String.format("%s%s|%d", "EMB|", uri, modifiedTime);
                    }
                    else {
                        String.format("%s|%d", uri, modifiedTime);
                    }
                }
                // HashSet.add returns false for a key already present, which is how repeats are
                // skipped.
                if (uniques.add(uri))
                    filtered.add(art);

            }
            items = filtered;
        }
        this.items = items;
    }

    public AlbumArtSelector(AlbumArtSelectorView host) {
        // The view mode preference is tied to the host view, and the grid size is stored under a
        // separate key.
        this.viewModeSetting = new GridSizePreference(host, "albumArtSelector_viewMode", 2, "albumArtSelector_viewGridSize");
        this.viewSettings = new GridState(2, false);
        this.type = 1;
        this.requestCode = 8230;
    }

    public final SortState getSortSetting() {
        return this.sortSetting;
    }

    @Override
    public final ViewModePreference getViewModeState() {
        return this.viewModeSetting;
    }
}
