/*
 * Mode 0 searches albums by the query's free text, with no artist and with retry. Any other mode
 * casts target to MusicService, and calls reset on its queue before enqueueAll receives the list
 * in input.
 */
package app.ui.actions;

import app.event.VoiceSearchQuery;

import prirelor.gmmp.playback.service.MusicService;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.queue4.QueueManager;

public final class QueueTask implements Function0 {
    public final int mode;
    public final Object target;
    public final Object input;

    public QueueTask(int mode, Object target, Object input) {
        this.mode = mode;
        this.target = target;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        // Any nonzero mode takes the queue branch; only 0 searches.
        if (mode != 0) {
            MusicService mediaService = (MusicService) target;
            QueueManager queue = mediaService.queueManager;
            queue.reset();
            mediaService.queueManager.enqueueAll((List) input);
            return Unit.INSTANCE;
        }
        return ((VoiceSearchController) target).searchAlbums(((VoiceSearchQuery) input).query, null, true);
    }
}
