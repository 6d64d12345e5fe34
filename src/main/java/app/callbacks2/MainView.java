package app.callbacks2;

import app.ads.view.AdView2;
import app.ui.base.BaseFragment;
import app.ui.base.ScreenHost;
import app.media.controls.ServiceAction;
import app.event.MessageEvent;
import app.event.TextHolder;
import app.nav.screens.NavigationEntry;
import sessions.Backstack;
import sessions.SessionView;
import tracks.TrackDetails;
import tracks.TrackDetailsListener;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentManager;

import android.content.Intent;

import java.util.List;

/**
 * Operations the main screen offers beyond ScreenHost and AdView2.
 */
public interface MainView extends ScreenHost, AdView2 {
    void clearSelection();

    Backstack createArtistSession$gopro_release(NavigationEntry entry, SessionView view, boolean flag);

    void dismissSheet();

    void finishSelection();

    BaseFragment<?> findTabFragment(String tag);

    /**
     * This and the other Activity-shaped methods below match the platform and AppCompat
     * signatures, so an activity implements them through its inherited methods.
     */
    FragmentManager getSupportFragmentManager();

    void hideProgress();

    boolean isPlaybackActive();

    void openEqualizer(MessageEvent event);

    void refreshNowPlaying();

    void setBottomInset(int inset);

    void setDrawerLocked(boolean locked);

    void setRequestedOrientation(int orientation);

    void shutdown();

    void showMessage(String title, String message);

    void showMiniPlayer();

    void showPlaylistItem(TextHolder holder);

    void showTrackDetails(TrackDetails details, TrackDetailsListener listener);

    ActionMode startActionMode(ActionMode.Callback callback);

    void startActivityForResult(Intent intent, int requestCode);

    /**
     * items is a raw List, so the element type is not checked at compile time.
     */
    void updateQueue(List items, ServiceAction action);
}
