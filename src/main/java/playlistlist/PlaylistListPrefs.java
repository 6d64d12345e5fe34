package playlistlist;

/**
 * What picking a playlist does, as the playlist row handler (PlaylistMenuAction) reads it: one
 * action while something plays (its check of the play state, 2 = playing, picks this one) and one
 * while playback is stopped; -1 opens the playlist.
 */
public interface PlaylistListPrefs {
    /** The action while something plays. */
    int getLandscapeAction();

    /** The action while playback is stopped. */
    int getPortraitAction();
}
