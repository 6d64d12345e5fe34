package prirelor.gmmp.core;

/**
 * Posted when the playback service shuts down, so the screens close with it.
 */
public class ShutdownEvent {
}
