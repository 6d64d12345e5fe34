/*
 * Declares what a presenter can ask of the main screen: navigation (backstack creation, tab
 * fragment lookup, clearing pending navigation), feedback (snackbars, messages, prompts, progress,
 * mini player), drawer, inset and orientation changes, action modes, activity results and
 * play-queue updates. It extends ScreenHost and AdView2, so an implementer must supply their
 * members too. It holds no state and sets no call order.
 */
package app.callbacks2;

import app.ads.view.AdView2;
import app.ui.base.BaseFragment;
import app.ui.base.ScreenHost;
import app.media.controls.ServiceAction;
import app.event.MessageEvent;
import app.event.TextHolder;
import app.nav.screens.NavigationEntry;
import app.prompts.PromptCallback;
import com.zhuinden.simplestack.Backstack;
import com.zhuinden.simplestack.StateChanger;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentManager;

import android.content.Intent;

import java.util.List;

public interface MainView extends ScreenHost, AdView2 {
    void clearPendingNavigation();

    Backstack createBackstack(NavigationEntry entry, StateChanger stateChanger, boolean flag);

    void refresh();

    void requestStorageAccess();

    BaseFragment<?> findTabFragment(String tag);

    /**
     * getSupportFragmentManager, setRequestedOrientation and startActivityForResult match public
     * methods of AppCompatActivity and Activity, so an activity subclass meets them with the
     * methods it inherits.
     */
    FragmentManager getSupportFragmentManager();

    void hideProgress();

    boolean isPlaybackActive();

    void showSnackbar(MessageEvent event);

    void refreshNowPlaying();

    void setBottomInset(int inset);

    void setDrawerOpen(boolean open);

    void setRequestedOrientation(int orientation);

    void shutdown();

    void showMessage(String title, String message);

    void showMiniPlayer();

    void handleScreenEvent(TextHolder holder);

    void showPrompt(TextHolder payload, PromptCallback callback);

    void showTrackDetails(ReviewManager reviewManager, ReviewInfo reviewInfo);

    ActionMode beginActionMode(ActionMode.Callback callback);

    void startActivityForResult(Intent intent, int requestCode);

    void updateQueue(List items, ServiceAction action);
}
