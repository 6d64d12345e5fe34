package prirelor.gmmp.core;

import java.util.ArrayList;

/**
 * Adds a list of tracks at the end of the queue.
 */
public class EnqueueListTask implements Runnable {
    private final MusicService service;
    private final ArrayList list;

    public EnqueueListTask(MusicService service, ArrayList list) {
        this.service = service;
        this.list = list;
    }

    @Override
    public void run() {
        service.cancelShuffleOnEnqueue();
        service.addListToQueue(list);
    }
}
