/*
 * Runnable that shows a short queue-item added or removed toast, using the service as the context.
 */
package app.playback;

import android.widget.Toast;

import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;

public final class ToastTask implements Runnable {
    public final boolean remove;
    public final MusicService service;

    public ToastTask(boolean remove, MusicService musicService) {
        this.remove = remove;
        this.service = musicService;
    }

    /**
     * run must execute on a thread with a Looper, such as the main thread, because Toast needs
     * one.
     */
    @Override
    public final void run() {
        // The flag picks one of two string resources.
        Toast.makeText(this.service, this.remove ? R.string.queue_item_removed : R.string.queue_item_added, Toast.LENGTH_SHORT).show();
    }
}
