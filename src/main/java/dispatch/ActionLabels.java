package dispatch;

import app.dispatch3.MediaHelpers;

/** The names of the player commands that buttons, gestures and notification actions run. */
public final class ActionLabels {
    /** The name of command [command] (-1: none). */
    public static String getCommandLabel(int command) {
        return MediaHelpers.getCommandName(command);
    }

    private ActionLabels() {
    }
}
