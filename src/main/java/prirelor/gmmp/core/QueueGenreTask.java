/*
 * Runnable that looks up the playing track's genre id and appends that genre's other tracks to the
 * queue.
 */
package prirelor.gmmp.core;

import android.database.Cursor;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.data.provider.query.MediaUris;
import prirelor.gmmp.data.query.MediaQuery;

/**
 * Adds the playing track's genre's other tracks to the queue.
 */
public class QueueGenreTask implements Runnable {
    private final MusicService service;

    public QueueGenreTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        MediaTrack current = service.getQueue().getCurrentTrack();
        MediaQuery query = DataManager.getInstance().getProvider();
        // With no playing track or no media provider, nothing is queued.
        if (current == null || query == null) {
            return;
        }
        Cursor c = query.queryTrack(service, current, new String[]{"genre_id"}, false);
        long genreId = -1;
        if (c != null) {
            // A null genre_id keeps the -1 marker, so a track without a genre queues nothing.
            if (c.moveToFirst() && !c.isNull(0)) {
                genreId = c.getLong(0);
            }
            // The cursor is closed whether or not a row was read.
            c.close();
        }
        if (genreId != -1) {
            service.addListToQueue(without(query.getTracks(service, MediaUris.forGenre(service, genreId)), current));
        }
    }

    /**
     * Keeps every track whose id differs from the playing track's id, so every copy with that id
     * is left out.
     */
    private static java.util.ArrayList without(java.util.ArrayList<MediaTrack> tracks, MediaTrack current) {
        java.util.ArrayList<MediaTrack> result = new java.util.ArrayList<>();
        for (MediaTrack t : tracks) {
            if (t.getId() != current.getId()) {
                result.add(t);
            }
        }
        return result;
    }
}
