/*
 * Contract for adding and removing queue tracks, setting a sort mode and reading an index map.
 */
package app.ui.preferences;

import java.util.Map;

import app.widgets.ListItem;

public interface QueueEditor {
    Map<Integer, Integer> getIndexMap();

    void addTrack(ListItem item);

    void removeTrack(ListItem item);

    void setSortMode(int sortMode);
}
