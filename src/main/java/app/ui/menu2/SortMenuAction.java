/*
 * Handles track rows in the play queue. Menu items can start a drag, move the track next to the
 * current position, or remove it by posting its effective track number. Others open the metadata
 * editor, run artist sync or rescan actions built with the navigator, or add the track to a
 * playlist. A tap reads the preference for the current orientation from QueueViewModel: 0 starts a
 * drag, 1 moves the track, and any other value does nothing.
 */
package app.ui.menu2;

import app.actions.PlaybackHelper;
import app.actions.PlaylistActions;
import org.greenrobot.eventbus.EventBus;
import app.event.IntPair;
import events.OrientationHelper;
import app.event.ValueEvent;
import prirelor.gmmp.R;
import app.media.Track;
import app.player3.ContextProvider;
import app.media3.MediaActions;
import queue.QueueTrackViewHolder;
import queue.QueueViewModel;
import app.action.ArtistSyncAction;
import app.action.ScanTrackAction;
import app.views.ButtonHolder;
import app.views.PositionCheckable;

import android.content.Context;
import android.view.MenuItem;

public final class SortMenuAction extends ActionHandler {
    public final ContextProvider navigator;
    public final QueueViewModel viewModel;

    public SortMenuAction(ContextProvider navigator, QueueViewModel viewModel) {
        super();
        this.navigator = navigator;
        this.viewModel = viewModel;
    }

    public final void moveTo(Track track) {
        QueueViewModel viewModel = this.viewModel;
        QueueViewModel vmRef = viewModel;
        // The queue's current position, read once for the comparisons. The targets below read it
        // again.
        int currentMax = ((Number) viewModel.getCurrentPosition().getValue()).intValue();

        EventBus bus;
        IntPair pair;
        // A track after the current position is targeted just after it: with current 4 and track
        // 7, the posted pair is (7, 5).
        if (track.getEffectiveTrackNo() > currentMax) {
            int currentTrackNumber = track.getEffectiveTrackNo();
            int targetPosition = ((Number) vmRef.getCurrentPosition().getValue()).intValue() + 1;
            bus = EventBus.getDefault();
            pair = new IntPair(currentTrackNumber, targetPosition);
        } else {
            // A track at the current position is left alone and nothing is posted.
            if (track.getEffectiveTrackNo() >= currentMax) {
                return;
            }
            int currentTrackNumber2 = track.getEffectiveTrackNo();
            // A track before the current position targets the current position itself: with
            // current 4 and track 2, the pair is (2, 4).
            int targetPosition2 = ((Number) vmRef.getCurrentPosition().getValue()).intValue();
            bus = EventBus.getDefault();
            pair = new IntPair(currentTrackNumber2, targetPosition2);
        }
        // The pair carries the track number first and the target position second.
        bus.post(pair);
    }

    @Override
    public final boolean onMenuItemSelected(Context context, ButtonHolder button, MenuItem item) {
        QueueTrackViewHolder holder = button instanceof QueueTrackViewHolder ? (QueueTrackViewHolder) button : null;
        Track track = holder != null ? holder.track : null;
        if (track == null) {
            return false;
        }

        if (item.getItemId() == R.id.action_startdrag) {
            MediaActions.postEventFromList(3, track);
        } else if (item.getItemId() == R.id.action_queue_move) {
            moveTo(track);
        } else if (item.getItemId() == R.id.action_queue_remove) {
            int targetPosition = track.getEffectiveTrackNo();
            // Removal is requested by posting the track's effective number as a ValueEvent rather
            // than by editing the queue here.
            EventBus.getDefault().post(new ValueEvent(targetPosition));
        } else if (item.getItemId() == R.id.action_start_metadata_editor) {
            PlaylistActions.startTrackMetadataEditor(track);
        } else if (item.getItemId() == R.id.action_sync) {
            // Sync and rescan each create a fresh action instance and set the track on it before
            // execute.
            ArtistSyncAction action = new ArtistSyncAction(this.navigator);
            action.artist = track;
            action.execute();
        } else if (item.getItemId() == R.id.action_playlist_fav) {
            PlaybackHelper.addTrackToPlaylist(track);
        } else if (item.getItemId() == R.id.action_rescan) {
            ScanTrackAction action = new ScanTrackAction(this.navigator);
            action.cachedTrack = track;
            action.execute();
        } else {
            // Unlisted ids return false.
            return false;
        }

        return true;
    }

    @Override
    public final boolean onItemPrimaryAction(Context context, PositionCheckable button) {
        QueueTrackViewHolder holder = (button instanceof QueueTrackViewHolder) ? (QueueTrackViewHolder) button : null;
        Track track = (holder != null ? holder.track : null);
        if (track == null) {
            return false;
        }

        // An orientation value of 2 reads the landscape preference, and anything else reads the
        // portrait one, using the view model's property delegates at indexes 3 and 2.
        int globalIndex = (OrientationHelper.getOrientation() == 2
                ? viewModel.landscapeActionPref.getValue(QueueViewModel.properties[3])
                : viewModel.portraitActionPref.getValue(QueueViewModel.properties[2]));

        // Values other than 0 and 1 return true without acting.
        if (globalIndex != 0) {
            if (globalIndex != 1) {
                return true;
            }
            moveTo(track);
        } else {
            MediaActions.postEventFromList(3, track);
        }

        return true;
    }
}
