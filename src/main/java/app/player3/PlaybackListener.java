/*
 * Declares callbacks for playback stopping and for progress updates.
 */
package app.player3;

public interface PlaybackListener {
  void onStop();
  void onProgress(int duration);
}
