package app.nowplaying;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import optional.Preference2;

import values.MutableValue;
import kotlin.collections.CollectionsKt;

/**
 * Mode 0 handles the hidden-button multi-choice dialog. Any other mode (a library class's callback)
 * does nothing.
 */
public final class MenuSelectionHandler implements Function3 {
    public final int mode;
    public final Object owner;

    public MenuSelectionHandler(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        if (mode != 0) {
            Throwable throwable = (Throwable) first;
            Unit unit = (Unit) second;
            // Mode 1 was a callback of a shrunk library class merged into this one; the program
            // only builds mode 0, so nothing is left to run here.
        } else {
            MaterialDialog dialog = (MaterialDialog) first;
            int[] indices = (int[]) second;
            MutableValue value = (Preference2) ((CastNowPlayingScreen) this.owner).getHiddenButtonNames();
            ArrayList<String> names = new ArrayList<>(indices.length);
            // Each chosen index is stored as its decimal string, so [0, 3] becomes ["0", "3"].
            // This replaces the previous hidden set.
            for (int index : indices) {
                names.add(String.valueOf(index));
            }
            value.setValue(CollectionsKt.toMutableSet(names));
        }
        return Unit.INSTANCE;
    }
}
