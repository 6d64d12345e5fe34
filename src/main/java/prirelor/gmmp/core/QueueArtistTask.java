/*
 * Runnable that looks up the playing track's artist id and appends that artist's other tracks to
 * the queue.
 */
package prirelor.gmmp.core;

import android.database.Cursor;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.data.provider.query.MediaUris;
import prirelor.gmmp.data.query.MediaQuery;

/**
 * Adds the playing track's artist's other tracks to the queue.
 */
public class QueueArtistTask implements Runnable {
    private final MusicService service;

    public QueueArtistTask(MusicService service) {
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
        Cursor c = query.queryTrack(service, current, new String[]{"artist_id"}, false);
        // -1 marks "no artist found", which covers a null cursor and an empty result.
        long artistId = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                artistId = c.getLong(0);
            }
            // The cursor is closed whether or not it had a row.
            c.close();
        }
        if (artistId != -1) {
            service.addListToQueue(without(query.getTracks(service, MediaUris.forArtist(service, artistId)), current));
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
