/*
 * Builds three equally wide image buttons in code and sends their clicks to whatever MusicService
 * the connection holds at that moment. Clicks made while no service is bound do nothing. The
 * play/pause icon is refreshed after a toggle and on resume. The host calls onResume to bind and
 * refresh the icon, and onPause or destroy to unbind.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;

/**
 * The older now playing screen's control bar: previous, play/pause and next, acting on the
 * older MusicService through its own connection. The connection is bound while the screen is
 * resumed.
 */
public class MediaControlView extends LinearLayout {
    private final MusicServiceConnection connection;
    private final ImageButton playPause;

    public MediaControlView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Binding through the application context keeps the connection from referencing the
        // screen's own context.
        connection = new MusicServiceConnection(context.getApplicationContext());
        ImageButton previous = addButton(context, android.R.drawable.ic_media_previous);
        playPause = addButton(context, android.R.drawable.ic_media_play);
        ImageButton next = addButton(context, android.R.drawable.ic_media_next);
        previous.setOnClickListener(view -> {
            MusicService service = connection.get();
            if (service != null) {
                service.previous();
            }
        });
        playPause.setOnClickListener(view -> {
            MusicService service = connection.get();
            if (service != null) {
                if (service.isPlaying()) {
                    service.pause();
                } else {
                    service.play();
                }
                // The icon is read back from the service after the call rather than flipped, so it
                // shows the state the service reports.
                updatePlayPause();
            }
        });
        next.setOnClickListener(view -> {
            MusicService service = connection.get();
            if (service != null) {
                service.next();
            }
        });
    }

    private ImageButton addButton(Context context, int icon) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setBackground(null);
        // Zero width with weight 1 splits the bar's width equally among the three buttons.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private void updatePlayPause() {
        MusicService service = connection.get();
        // With no bound service, the play icon is shown.
        boolean playing = service != null && service.isPlaying();
        playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void onResume() {
        connection.bindTo();
        updatePlayPause();
    }

    public void onPause() {
        connection.unbindFrom();
    }

    public void destroy() {
        connection.unbindFrom();
    }
}
