package prirelor.gmmp.core;

/**
 * Goes back: after the first seconds of a track it starts again, otherwise the entry before it plays.
 */
public class PreviousTask implements Runnable {
    private final MusicService service;

    public PreviousTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        PlayQueue queue = service.getQueue();
        if (queue == null || queue.size() == 0) {
            return;
        }
        int position = queue.getPosition();
        if (service.getPosition() > 3000 || position <= 0) {
            service.jumpToIndex(position);
        } else {
            service.skipToIndex(position - 1, service.playbackState.getState() == 2);
        }
    }
}
