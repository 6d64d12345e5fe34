package app.playback;



import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.playback.service.MusicService;

/**
 * Deletes one row by id on whatever thread runs it, creating the shared database first if no
 * instance exists yet.
 */
public final class PlaylistDatabaseTask implements Runnable {
    public final MusicService service;
    public final long idToRemove;

    public PlaylistDatabaseTask(MusicService musicService, long idToRemove) {
        this.service = musicService;
        this.idToRemove = idToRemove;
    }

    @Override
    public final void run() {
        int zeroParams = MusicService.DEFAULT_MODE;
        // The application context is used so the database instance does not keep the service
        // alive.
        GMDatabase gMDatabase = GMDatabase.getInstance(this.service.getApplicationContext());
        // The id is removed through the lyrics DAO. An id with no row is simply passed to
        // removeTrack.
        gMDatabase.getLyricsDao().removeTrack(this.idToRemove);
    }
}
