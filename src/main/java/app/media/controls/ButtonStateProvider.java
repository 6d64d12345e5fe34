/*
 * Supplies the current MediaButtonState that the presenter and button actions read.
 */
package app.media.controls;

public interface ButtonStateProvider {
    MediaButtonState getConfig();
}
