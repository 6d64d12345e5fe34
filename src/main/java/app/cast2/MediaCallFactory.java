package app.cast2;

import java.util.concurrent.ExecutorService;

public interface MediaCallFactory {
    /**
     * Builds a MediaCall bound to one player, playback manager and executor.
     */
    MediaCall create(CastPlayer2 player, PlaybackManager manager, ExecutorService executor);
}
