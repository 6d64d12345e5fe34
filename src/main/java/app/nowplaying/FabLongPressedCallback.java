package app.nowplaying;

import app.functions.ActionCallback;
import kotlin.Unit;

/**
 * What a long press on a screen's floating action button does.
 */
public interface FabLongPressedCallback extends ActionCallback<Unit> {
}
