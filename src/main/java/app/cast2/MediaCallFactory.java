package app.cast2;

import java.util.concurrent.ExecutorService;

public interface MediaCallFactory {
    /**
     * Builds a player bound to one player, playback manager and executor.
     */
    PlayerBase create(CastPlayer2 player, PlaybackManager manager, ExecutorService executor);
}
