package app.cast2

/**
 * What the player reports to its controller, handled one at a time on the player's executor:
 * playback complete (DisconnectedEvent), chapter changed (ConnectedEvent), an error code
 * (GameErrorEvent) or a source to play again (ErrorEvent).
 */
abstract class CastEvent
