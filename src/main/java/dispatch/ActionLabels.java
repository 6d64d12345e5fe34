package dispatch;

import app.dispatch3.MediaHelpers;

/** The names of the player commands that buttons, gestures and notification actions run. */
public final class ActionLabels {
    /** The name of the command that button action [action] runs (-1: none). */
    public static String getCommandLabel(int action) {
        return MediaHelpers.getCommandLabel(action);
    }

    private ActionLabels() {
    }
}
