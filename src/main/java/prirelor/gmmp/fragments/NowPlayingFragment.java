/*
 * Shows the playing track and the transport controls. Track details arrive as sticky
 * SongChangeEvents while the page is started. A once-a-second handler loop polls the playback
 * service for play state, duration and position. The buttons and the seek bar send commands to the
 * same service, looked up through PageService on each use. Event registration and the loop both
 * start in onStart and stop in onStop, and every view field is null-checked because onDestroyView
 * clears them.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.events.SongChangeEvent;
import prirelor.gmmp.theme.ViewInflater;

/**
 * The now playing page of the older main screen (and, as LockscreenFragment, of the lock
 * screen): the playing track's title, artist, album and art, the play/pause, next and previous
 * buttons and the position bar, kept up to date while the page is started.
 */
public class NowPlayingFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Album art is read from this content URI with the album id appended.
     */
    private static final Uri ART_URI = Uri.parse("content://media/external/audio/albumart");

    protected View rootView;
    /** Shown on the lock screen (no action bar). */
    protected boolean isLockscreen;
    /** The page was stopped once (the lock screen was left). */
    protected boolean wasStopped;

    private TextView titleView;
    private TextView artistView;
    private TextView albumView;
    private ImageView artView;
    private ImageButton playPauseButton;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar, so the polling loop does not move the thumb under
     * the finger.
     */
    private boolean seeking;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself 1000 ms after each update, and keeps running until onStop removes it from the
     * handler.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ViewInflater.inflate(getActivity(), R.layout.fragment_now_playing_page, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView = rootView.findViewById(R.id.title);
        artistView = rootView.findViewById(R.id.artist);
        albumView = rootView.findViewById(R.id.album);
        artView = rootView.findViewById(R.id.now_playing_album_art);
        playPauseButton = rootView.findViewById(R.id.nowplaying_media_button_play_pause);
        seekBar = rootView.findViewById(R.id.nowplaying_seek_bar);
        View next = rootView.findViewById(R.id.next_button);
        View previous = rootView.findViewById(R.id.prev_button);
        if (playPauseButton != null) {
            // The service is fetched at click time, so a click before the service connects does
            // nothing.
            playPauseButton.setOnClickListener(v -> {
                MusicService service = PageService.of(this);
                if (service != null) {
                    service.togglePause();
                }
            });
        }
        if (next != null) {
            next.setOnClickListener(v -> {
                MusicService service = PageService.of(this);
                if (service != null) {
                    service.nextTrack();
                }
            });
        }
        if (previous != null) {
            previous.setOnClickListener(v -> {
                MusicService service = PageService.of(this);
                if (service != null) {
                    service.previousTrack();
                }
            });
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }
        // Only the main-screen page sets the action bar title.
        if (!isLockscreen) {
            setupActionBar();
        }
    }

    /**
     * Shows the page's title in the screen's action bar.
     */
    protected void setupActionBar() {
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setTitle(R.string.menu_now_playing);
            }
        }
    }

    /**
     * The page became the active one again after the screen was restored.
     */
    public void onRestoredAsActive() {
        if (!isLockscreen && getActivity() != null) {
            setupActionBar();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sticky registration delivers the last posted SongChangeEvent at once, so the current
        // track shows without waiting for the next change.
        EventBus.getDefault().registerSticky(this);
        // post gives a first update right away; after that the runnable repeats itself.
        handler.post(progressUpdater);
    }

    @Override
    public void onStop() {
        // Pairs with the post in onStart; without this the handler would keep polling after the
        // page is stopped.
        handler.removeCallbacks(progressUpdater);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleView = null;
        artistView = null;
        albumView = null;
        artView = null;
        playPauseButton = null;
        seekBar = null;
        rootView = null;
    }

    /**
     * Runs on the main thread. A null track blanks all three texts and clears the art.
     */
    public void onEventMainThread(SongChangeEvent event) {
        MediaTrack track = event.getTrack();
        setText(titleView, track != null ? track.getTitle() : "");
        setText(artistView, track != null ? track.getArtist() : "");
        setText(albumView, track != null ? track.getAlbum() : "");
        if (artView != null && getActivity() != null) {
            // Reads album_id from the tracks row whose _id is the track's id; a missing track or
            // an id of -1 gives -1, which clears the art.
            long albumId = track != null && track.getId() != -1L
                    ? DataManager.getInstance().getMediaQuery().queryValue(getActivity(), "tracks", "album_id", "_id", track.getId())
                    : -1L;
            if (albumId >= 0) {
                Glide.with(this).load(ContentUris.withAppendedId(ART_URI, albumId)).into(artView);
            } else {
                Glide.with(this).clear(artView);
            }
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text != null ? text : "");
        }
    }

    private void updateProgress() {
        MusicService service = PageService.of(this);
        if (service == null) {
            return;
        }
        if (playPauseButton != null) {
            playPauseButton.setImageResource(service.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
        if (seekBar != null && !seeking) {
            // Negative values from the service are clamped to 0, so an unknown duration or
            // position shows an empty bar instead of a negative range.
            seekBar.setMax(Math.max(service.getDuration(), 0));
            seekBar.setProgress(Math.max(service.getCurrentPosition(), 0));
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Only the position at release is sent to the service; moves during the drag are not,
        // since onProgressChanged does nothing.
        seeking = false;
        MusicService service = PageService.of(this);
        if (service != null) {
            service.seekTo(bar.getProgress());
        }
    }
}
