/*
 * Supplies the current playing-info state and whether it is running.
 */
package app.playinginfo;

public interface PlayingInfoProvider {
    PlayingInfoState getInfo();

    boolean isRunning();
}
