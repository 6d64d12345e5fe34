package app.playback;

import android.content.Context;

import app.database.schema.Migrations;

import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.playback.service.MusicService;
import androidx.room.RoomDatabase;
import androidx.room.Room;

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
        Context context = this.service;
        GMDatabase gMDatabase = GMDatabase.instance;
        // The application context is used so the database instance does not keep the service
        // alive. Migrations are added in order, so a store at version 0 goes to 9 and then to 22.
        if (gMDatabase == null) {
            RoomDatabase.Builder builderConfigWithClassAndName = Room.databaseBuilder(context.getApplicationContext(), GMDatabase.class, "gmml.db");
            builderConfigWithClassAndName.addMigrations(Migrations.MIGRATION_0_9);
            builderConfigWithClassAndName.addMigrations(Migrations.MIGRATION_9_22);
            gMDatabase = (GMDatabase) builderConfigWithClassAndName.build();
            GMDatabase.instance = gMDatabase;
        }
        // The id is removed through the lyrics DAO. An id with no row is simply passed to
        // removeTrack.
        gMDatabase.getLyricsDao().removeTrack(this.idToRemove);
    }
}
