/*
 * Deferred action with three modes. Mode 0 searches artists by the query's free text, with retry.
 * Mode 1 matches a Kotlin Regex in target against the string in input. Every other mode replaces a
 * MusicService queue with the list in input.
 */
package app.ui.actions;

import kotlin.text.Regex;

import app.event.VoiceSearchQuery;

import prirelor.gmmp.playback.service.MusicService;

import java.util.List;
import java.util.regex.Matcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.queue4.QueueManager;

public final class PlaylistTask implements Function0 {
    public final int mode;
    public final Object target;
    public final Object input;

    public PlaylistTask(int mode, Object target, Object input) {
        this.mode = mode;
        this.target = target;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        return switch (mode) {
            case 0 -> ((VoiceSearchController) target).searchArtists(((VoiceSearchQuery) input).query, true);
            case 1 -> {
                String rawInput = (String) input;
                Matcher matcher = ((Regex) target).toPattern().matcher(rawInput);
                // The java Matcher check runs first, so a string with no match yields null without
                // calling Regex.find; on a match, the Kotlin MatchResult found from offset 0 is
                // returned.
                yield matcher.find(0) ? ((Regex) target).find(rawInput, 0) : null;
            }
            default -> {
                MusicService mediaService = (MusicService) target;
                QueueManager queue = mediaService.queueManager;
                // reset is called before enqueueAll, so the list is added after the queue has been
                // reset.
                queue.reset();
                mediaService.queueManager.enqueueAll((List) input);
                yield Unit.INSTANCE;
            }
        };
    }
}
