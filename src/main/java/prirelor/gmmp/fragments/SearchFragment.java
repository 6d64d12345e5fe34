/*
 * Searching starts on the keyboard's search or done action, or on an Enter key press. The trimmed
 * text goes to the media query on a new background thread, and the results return on the UI
 * thread, where they replace both the list rows and `results` together. This keeps a row's
 * position pointing at the track that a tap plays. Views are bound by ButterKnife in
 * `onCreateView` and cleared in `onDestroyView`, which is why later UI steps check them for null.
 */
package prirelor.gmmp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import prirelor.gmmp.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.theme.ViewInflater;

import java.util.ArrayList;

/**
 * The search page: the library tracks whose title, artist or album contain the text entered;
 * choosing one plays the results from it.
 */
public class SearchFragment extends Fragment
        implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener, MainPageFragment {
    protected View rootView;
    @InjectView(R.id.search_edit_text)
    EditText m_SearchText;
    @InjectView(android.R.id.list)
    ListView m_ResultList;

    /**
     * Kept in the same order as the list rows so a tapped position indexes the right track; it
     * starts empty, so a tap before any search does nothing.
     */
    private ArrayList<MediaTrack> results = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ViewInflater.inflate(getActivity(), R.layout.fragment_search, null, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_SearchText.setOnEditorActionListener(this);
        m_ResultList.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        rootView = null;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the key-down half of Enter searches, so one press does not run the query twice; for
        // keyboard actions the event can be null.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            search(view.getText().toString().trim());
            hideKeyboard();
            // Returning true consumes the action so the field does not handle it further.
            return true;
        }
        return false;
    }

    private void search(final String text) {
        // An empty query leaves the previous results on screen.
        if (text.length() == 0) {
            return;
        }
        // The application context is taken here, on the UI thread, so the background query holds
        // no reference to the activity.
        final Context context = getActivity().getApplicationContext();
        new Thread(() -> {
            final ArrayList<MediaTrack> found = DataManager.getInstance().getMediaQuery().search(context, text);
            // If the fragment has lost its activity by the time the query returns, the results are
            // dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> showResults(found));
            }
        }).start();
    }

    private void showResults(ArrayList<MediaTrack> found) {
        // The view can be destroyed while the query runs; `ButterKnife.reset` has then nulled the
        // list.
        if (m_ResultList == null) {
            return;
        }
        results = found;
        ArrayList<String> rows = new ArrayList<>();
        for (MediaTrack track : found) {
            // Example row: "Song - Band".
            rows.add(track.getTitle() + " - " + track.getArtist());
        }
        m_ResultList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When no service is available, the tap is ignored.
        MusicService service = PageService.of(this);
        // The bound check keeps a tap on a row from an older adapter from indexing past the
        // current results.
        if (service != null && position < results.size()) {
            service.play(results, position);
        }
    }

    /**
     * The page was shown again: the search field takes the focus.
     */
    public void onFragmentReshown() {
        // The page can be reshown before its views exist or after they are gone, hence the null
        // check.
        if (m_SearchText != null) {
            m_SearchText.requestFocus();
        }
    }

    private void hideKeyboard() {
        // Closes the soft keyboard once a search starts, so the results are visible.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && m_SearchText != null) {
            imm.hideSoftInputFromWindow(m_SearchText.getWindowToken(), 0);
        }
    }

    @Override
    public String getQuickNavName() {
        return getString(R.string.search);
    }
}
