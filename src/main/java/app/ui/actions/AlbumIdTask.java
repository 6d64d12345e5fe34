/*
 * Deferred action with two modes. Mode 0 searches tracks by the query's genre with retry. Any
 * other mode treats target as a MusicService and calls reset on its queue before enqueueAll gets
 * the list in input.
 */
package app.ui.actions;

import app.event.VoiceSearchQuery;

import prirelor.gmmp.playback.service.MusicService;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.queue4.QueueManager;

public final class AlbumIdTask implements Function0 {
    public final int mode;
    public final Object target;
    public final Object input;

    public AlbumIdTask(int mode, Object target, Object input) {
        this.mode = mode;
        this.target = target;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        // The mode decides how target and input are cast, so a mismatched pair throws
        // ClassCastException.
        if (mode != 0) {
            MusicService mediaService = (MusicService) target;
            QueueManager queue = mediaService.queueManager;
            queue.reset();
            mediaService.queueManager.enqueueAll((List) input);
            return Unit.INSTANCE;
        }
        return ((VoiceSearchController) target).searchGenres(((VoiceSearchQuery) input).genre, true);
    }
}
