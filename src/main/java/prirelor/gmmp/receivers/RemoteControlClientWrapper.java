/*
 * Mirrors the player's state and current track onto an Android RemoteControlClient. register
 * attaches the client to the AudioManager, listens for the app's play, pause, stop and
 * track-change broadcasts, and sets the initial playback state. onReceive then updates the state,
 * and on play or track change it rereads the track's tags and album art into the client's metadata
 * through updateMetadata. unregister reports stopped, drops the broadcasts and detaches the
 * client, so it must follow register.
 */
package prirelor.gmmp.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.AlbumArtFinder;
import prirelor.gmmp.data.ImageCache;
import prirelor.gmmp.util.GMLog;

import java.io.File;

public class RemoteControlClientWrapper extends BroadcastReceiver {
    public static final String PREF_DISABLE_ICS_LOCKSCREEN = "gen_ics_disable_lockscreen2";

    private static final String TAG = "RemoveControl";
    MusicService m_MusicService;
    RemoteControlClient m_RCClient;

    public RemoteControlClientWrapper(PendingIntent mediaButtonIntent) {
        m_RCClient = new RemoteControlClient(mediaButtonIntent);
        // These flags choose which transport buttons the system shows for this client.
        m_RCClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                        | RemoteControlClient.FLAG_KEY_MEDIA_REWIND
                        | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                        | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                        | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                        | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                        | RemoteControlClient.FLAG_KEY_MEDIA_FAST_FORWARD
                        | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
        );
    }

    /**
     * Returns without touching the editor when there is no track or it has no URI, so the metadata
     * shown before stays in place.
     */
    private void updateMetadata(final ITrack CurrentTrack) {
        if (CurrentTrack == null || CurrentTrack.getUri() == null)
            return;

        /* The task runs on the calling thread and takes the filename from the track. */
        final String filename = CurrentTrack.toString();
        Runnable r = new Runnable() {
            @Override
            public void run() {

                Tag tag = null;
                try {
                    tag = new Tag(filename, true);
                    String track_name = tag.getTrackName();
                    // Falls back to the file's base name when the tag has an empty title, so a
                    // title is always shown.
                    if ("".equals(track_name)) {
                        File track_file = new File(filename);
                        track_name = track_file.getName();
                    }

                    // Update the remote controls
                    RemoteControlClient.MetadataEditor ed = m_RCClient.editMetadata(true);
                    ed.putLong(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, tag.getTrackNo());
                    // The disc number is written only when the tag has one; otherwise the key is
                    // left unset after the clear.
                    if (tag.getDiscNumber() != null)
                        ed.putLong(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER, tag.getDiscNumber().intValue());

                    // The duration key is in milliseconds, hence the tag length multiplied by
                    // 1000.
                    ed.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, tag.getLength() * 1000);
                    ed.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, tag.getAlbum());
                    ed.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, tag.getAlbumArtist());
                    ed.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, tag.getArtist());
                    ed.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track_name);
                    ed.putString(MediaMetadataRetriever.METADATA_KEY_GENRE, tag.getGenre());

                /*
                   Album art may be in our db.  If it is, use that.
                   If it isn't use what the file metadata gave us.
                */
                    Bitmap album = null;
                    // Art found through the database is preferred over art embedded in the file.
                    String album_file = AlbumArtFinder.getAlbumArtFromDB(m_MusicService, CurrentTrack);
                    if (album_file != null) {
                        album = ImageCache.retrieveImageLocal(album_file);
                    } else {
                        album = tag.getAlbumArt();
                    }

                /* We're now done with the tag. */
                    tag.close();
                    // Setting tag to null stops the outer catch from closing it a second time.
                    tag = null;

                    // A failure to attach the artwork is logged on its own, so the text metadata
                    // is still applied.
                    try {
                        ed.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, album);
                    } catch (Throwable t) {
                        GMLog.e(TAG, t);
                    }

                    ed.apply();
                } catch (Throwable t) {
                    GMLog.e(TAG, t);
                    if (tag != null) {
                        try {
                            tag.close();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        };

        r.run();
    }

    public void register(Context TheContext, AudioManager TheAudioManager, MusicService TheMusicService) {
        m_MusicService = TheMusicService;

        TheAudioManager.registerRemoteControlClient(m_RCClient);
        IntentFilter intent = new IntentFilter();
        intent.addAction("prirelor.gmmp.action.TRACK_CHANGE");
        intent.addAction("prirelor.gmmp.action.PAUSE");
        intent.addAction("prirelor.gmmp.action.PLAY");
        intent.addAction("prirelor.gmmp.action.STOP");

        m_MusicService.registerReceiver(this, intent);

        /* 2 = playing, 1 = paused */
        int music_state = m_MusicService.getState();
        // The state is read once at registration, so a client registered mid-track shows the right
        // state; metadata is loaded only when playing.
        if (music_state == 2) {
            m_RCClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            updateMetadata(m_MusicService.getCurrentlyPlayingTrack());
        } else if (music_state == 1)
            m_RCClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        else
            m_RCClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
    }

    public void unregister(Context TheContext, AudioManager TheAudioManager) {
        m_RCClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        // The client is set to stopped before it is unregistered, so the last state it reports is
        // stopped.
        m_MusicService.unregisterReceiver(this);
        TheAudioManager.unregisterRemoteControlClient(m_RCClient);
        m_MusicService = null;
    }

    @Override
    public void onReceive(Context TheContext, Intent TheIntent) {
        String action = TheIntent.getAction();
        if (action.equals("prirelor.gmmp.action.TRACK_CHANGE")) {
            if (m_MusicService != null)
                updateMetadata(m_MusicService.getCurrentlyPlayingTrack());
        } else if (action.equals("prirelor.gmmp.action.PAUSE"))
            m_RCClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        else if (action.equals("prirelor.gmmp.action.PLAY")) {
            m_RCClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            if (m_MusicService != null)
                updateMetadata(m_MusicService.getCurrentlyPlayingTrack());
        } else if (action.equals("prirelor.gmmp.action.STOP"))
            m_RCClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
    }
}
