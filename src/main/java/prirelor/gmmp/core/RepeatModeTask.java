package prirelor.gmmp.core;

import prirelor.gmmp.util.PrefUtil;

/**
 * Sets the repeat mode (0 off, 1 queue, 2 track) in the settings and prepares the next track for it.
 */
public class RepeatModeTask implements Runnable {
    private final MusicService service;
    private final int mode;

    public RepeatModeTask(MusicService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public void run() {
        PrefUtil.putString(service, "gen_repeat_mode", String.valueOf(mode));
        service.notifyQueueChanged();
    }
}
