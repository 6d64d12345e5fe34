/*
 * Lists the play queue as a single-choice list. refresh rebuilds the adapter from the service's
 * queue and checks the playing position. It runs on start, when the service connects, and on each
 * QueueChangedEvent or QueuePositionEvent; the listener and event registrations made in onStart
 * are undone in onStop. A click asks the service to play that queue position.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.R;
import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.core.LifecycleHost;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceListener;
import prirelor.gmmp.core.PlayQueue;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.events.QueueChangedEvent;
import prirelor.gmmp.events.QueuePositionEvent;

import java.io.File;
import java.util.ArrayList;

/**
 * The queue page: the tracks of the play queue, the playing one marked and checked; choosing one
 * plays it. It follows the queue's changes.
 */
public class QueueFragment extends Fragment
        implements AdapterView.OnItemClickListener, MusicServiceListener, MainPageFragment {
    protected View rootView;
    @InjectView(android.R.id.list)
    ListView m_QueueList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is a bare ListView given the list id, so the view injector finds the view just
        // made.
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        rootView = list;
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the inject in onCreateView, so m_QueueList is set here.
        m_QueueList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_QueueList.setOnItemClickListener(this);
    }

    private ActivityLifecycleHelper getHelper() {
        Activity activity = getActivity();
        return activity instanceof LifecycleHost ? ((LifecycleHost) activity).getLifecycleHelper() : null;
    }

    @Override
    public void onStart() {
        super.onStart();
        ActivityLifecycleHelper helper = getHelper();
        if (helper != null) {
            // Registered as a service listener, so a service that connects after start still
            // triggers refresh through onServiceConnected.
            helper.addListener((MusicServiceListener) this);
        }
        // A plain register: the state at start comes from the refresh call below, not from earlier
        // events.
        EventBus.getDefault().register(this);
        refresh();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        ActivityLifecycleHelper helper = getHelper();
        if (helper != null) {
            helper.removeListener((MusicServiceListener) this);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears m_QueueList, so refresh returns early until the view is made again.
        ButterKnife.reset(this);
        rootView = null;
    }

    @Override
    public void onServiceConnected(MusicService service) {
        refresh();
    }

    public void onEventMainThread(QueueChangedEvent event) {
        refresh();
    }

    public void onEventMainThread(QueuePositionEvent event) {
        refresh();
    }

    /**
     * Lists the queue again.
     */
    protected void refresh() {
        MusicService service = PageService.of(this);
        // Without a view or an activity there is nothing to fill; a missing service still goes on
        // and shows an empty list.
        if (m_QueueList == null || getActivity() == null) {
            return;
        }
        ArrayList<String> rows = new ArrayList<>();
        int position = -1;
        PlayQueue queue = service != null ? service.getQueue() : null;
        if (queue != null) {
            for (MediaTrack track : queue.getTracks()) {
                String title = track.getTitle();
                // A track without a title shows the last part of its string form; for example, a
                // track whose toString is /music/a/song.mp3 shows song.mp3.
                rows.add(title != null && title.length() > 0 ? title : new File(track.toString()).getName());
            }
            position = queue.getPosition();
        }
        m_QueueList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, rows));
        // The playing row is checked only when the position is in range; -1 or an index past the
        // end leaves nothing checked.
        if (position >= 0 && position < rows.size()) {
            m_QueueList.setItemChecked(position, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicService service = PageService.of(this);
        if (service != null) {
            // The clicked row is used as the queue index, which holds because refresh added the
            // rows in queue order.
            service.playQueuePosition(position);
        }
    }

    @Override
    public String getQuickNavName() {
        return getString(R.string.queue);
    }
}
