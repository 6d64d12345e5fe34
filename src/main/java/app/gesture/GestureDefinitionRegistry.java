/*
 * Builds the gesture definitions for one configuration, keyed by name in insertion order. Swipes
 * with the same finger count share one merged entry.
 */
package app.gesture;

import android.content.Context;

import java.util.LinkedHashMap;

public final class GestureDefinitionRegistry {
    public final Context context;
    public final LinkedHashMap definitions;

    public GestureDefinitionRegistry(Context context) {
        this.context = context;
        this.definitions = new LinkedHashMap();
    }

    /**
     * Adds a swipe direction, merging it with the directions already registered for the same touch count.
     */
    public final void addSwipeDefinition(int touchCount, int direction) {
        LinkedHashMap linkedHashMap = this.definitions;
        // Any touch count other than 1 maps to swipe_2. The stored direction bits are ORed into
        // the new value, so right (2) then up (8) leaves one entry with direction 10.
        GestureDefinition gestureDefinition = (GestureDefinition) linkedHashMap.get((touchCount == 1) ? "swipe_1" : "swipe_2");
        int i = 0;
        if (gestureDefinition != null) {
            i = ((SwipeGestureDefinition) gestureDefinition).direction;
        }
        GestureDefinition gestureDefinition2 = new SwipeGestureDefinition(touchCount, direction | i);
        linkedHashMap.put(gestureDefinition2.key, gestureDefinition2);
    }
}
