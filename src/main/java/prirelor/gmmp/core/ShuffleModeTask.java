package prirelor.gmmp.core;

import prirelor.gmmp.util.PrefUtil;

/**
 * Sets the shuffle mode (0 off, 1 queue, 2 collection) and keeps it in the settings.
 */
public class ShuffleModeTask implements Runnable {
    private final MusicService service;
    private final int mode;

    public ShuffleModeTask(MusicService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public void run() {
        service.applyShuffleMode(mode);
        PrefUtil.putString(service, "gen_shuffle_mode", String.valueOf(mode));
        service.notifyQueueChanged();
    }
}
