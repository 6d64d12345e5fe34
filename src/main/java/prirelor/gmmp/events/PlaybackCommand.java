package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * A command for the playback service (play, pause, next, seek...), with an optional payload whose
 * type depends on the command; the service's onEvent(PlaybackCommand) lists them.
 */
public class PlaybackCommand {
    private final int command;
    private final Object data;

    public PlaybackCommand(int command) {
        this(command, null);
    }

    public PlaybackCommand(int command, Object data) {
        this.command = command;
        this.data = data;
    }

    public int getCommand() {
        return command;
    }

    public Object getData() {
        return data;
    }

    public static void post(int command) {
        EventBus.getDefault().post(new PlaybackCommand(command));
    }

    public static void post(int command, Object data) {
        EventBus.getDefault().post(new PlaybackCommand(command, data));
    }

    public static void sendCommand(int command) {
        post(command);
    }
}
