/*
 * A list page that browses folders and hands most navigation state to BrowserPresenter. Each load
 * puts either one directory path or a scan string into a Bundle, which onCreateLoader turns into a
 * BrowserLoader under an id the presenter advances. Results go first to the presenter and then,
 * once, to any pending load listener. onStart registers the presenter on the EventBus and this
 * fragment with the service helper, and onStop undoes both. While multi-select is active, touch
 * interception is refused, and the back key ends the selection before it navigates up.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.R;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.adapters.BrowserListAdapter;
import prirelor.gmmp.core.ActivityLifecycleHelper;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceListener;
import prirelor.gmmp.loaders.BrowserLoader;
import prirelor.gmmp.loaders.PendingLoadListener;
import prirelor.gmmp.multiselect.MultiChoiceListener;
import prirelor.gmmp.ui.presenter.BrowserPresenter;
import app.media2.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PrefUtil;
import prirelor.gmmp.theme.ViewInflater;

import java.io.File;
import java.util.ArrayList;

public class BrowserFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, MusicServiceListener, MainPageFragment {
    protected View rootView;
    /**
     * Filled by ButterKnife.inject in onCreateView and set back to null by ButterKnife.reset in
     * onDestroyView.
     */
    @InjectView(R.id.browser_current_location_text) TextView m_CurrentLocationTextView;
    private MultiChoiceListener multiChoiceListener = new BrowserMultiChoiceListener(this);
    private ActivityLifecycleHelper serviceConnection;
    /**
     * Updated in onScrollStateChanged and read by canInterceptTouch.
     */
    private boolean isScrolling;
    /**
     * Set by setPendingLoader, then notified and cleared after the next delivered result.
     */
    private PendingLoadListener pendingLoader;
    BrowserPresenter presenter;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new BrowserPreferenceListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isScrolling = false;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host activity to be MainActivity.
        serviceConnection = ((MainActivity) getActivity()).getLifecycleHelper();

        ListView listView = getListView();
        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        // In modal multiple-choice mode a long press starts an action mode driven by
        // multiChoiceListener.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceListener);
        PrefUtil.registerListener(getActivity(), preferenceListener);

        // The presenter is created only here, so the lifecycle, menu, key and loader methods that
        // call it depend on this having run.
        presenter = new BrowserPresenter(this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        serviceConnection.addListener(this);
        EventBus.getDefault().register(presenter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag tells the presenter whether a view currently exists to save state from.
        presenter.onSaveInstanceState(outState, rootView != null);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(presenter);
        serviceConnection.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After onDestroy, multiChoiceListener is null, so isSelectionMode, stopSelection and
        // canInterceptTouch must not be called.
        preferenceListener = null;
        serviceConnection = null;
        multiChoiceListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ViewInflater.inflateMenu(menu, inflater, R.menu.menu_browser);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the container argument is not used.
        rootView = ViewInflater.inflate(getActivity(), R.layout.fragment_browser,
                null, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is told before ButterKnife.reset clears the bound view field.
        presenter.onDestroyView();
        ButterKnife.reset(this);
        rootView = null;
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        presenter.onItemClick(parent, position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first ends selection mode. Otherwise, when the loader id is above 1000000, the
        // presenter navigates up. In every other case it returns false so the caller handles the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSelectionMode()) {
                stopSelection();
                return true;
            } else if (presenter.getLoaderId() > 1000000) {
                presenter.navigateUp();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent helpTargetIntent) {
        presenter.handleIntent(helpTargetIntent);
    }

    @Override
    public void onFragmentShown() {
    }

    @Override
    public void setPendingLoader(PendingLoadListener pendingLoader) {
        this.pendingLoader = pendingLoader;
        // Reloading makes a result arrive, and deliverLoadResult then calls and clears this
        // listener.
        presenter.reload();
    }

    public boolean isSelectionMode() {
        return multiChoiceListener.isActionModeActive();
    }

    public void stopSelection() {
        multiChoiceListener.finishActionMode();
    }

    @Override
    public boolean canInterceptTouch(MotionEvent event) {
        return !isScrolling && !multiChoiceListener.isActionModeActive();
    }

    @Override
    public void onFragmentHidden() {
    }

    @Override
    public String getQuickNavName() {
        return PrefUtil.getString(getActivity(),
                "ui_quicknav_name_5", getString(R.string.folder));
    }

    @Override
    public void onServiceConnected(MusicService service) {
        // The presenter receives true only when no pending load listener is waiting.
        presenter.onServiceConnected(pendingLoader == null);
    }

    /**
     * A null file leaves the bundle empty. onCreateLoader then reads a null scan string and passes
     * it to FileUtils.splitPaths.
     */
    public void loadFile(File file) {
        Bundle bundle = new Bundle();
        if (file != null) {
            bundle.putString("loader_filename", file.getAbsolutePath());
        }

        loadContent(bundle);
    }

    /**
     * The presenter's id is advanced first. State for the previous id is saved only when that id
     * is non-negative, and then the load starts under the new id.
     */
    protected void loadContent(Bundle bundle) {
        int lastLoaderId = presenter.getLoaderId();
        presenter.incrementLoaderId();

        if (lastLoaderId >= 0) {
            presenter.saveLoaderState(lastLoaderId);
        }

        startLoader(presenter.getLoaderId(), bundle);
    }

    public void startLoader(int id, Bundle bundle) {
        presenter.setLoaderArgs(id, bundle);
        // initLoader reuses an existing loader with the same id, and its data, instead of creating
        // a new one.
        getLoaderManager().initLoader(id, bundle, this);
    }

    public void loadScanResults(String scanString) {
        Bundle bundle = new Bundle();
        bundle.putString("loader_scan_string", scanString);

        loadContent(bundle);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every scroll state other than idle counts as scrolling.
        isScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args) {
        // Arguments are recorded here as well, since loaders started by reinitLoader or
        // restartLoader reach this method without going through startLoader.
        presenter.setLoaderArgs(loaderId, args);

        // A filename key takes precedence, and the scan string is read only when that key is
        // absent. A key that is present but holds null falls through to the scan-path branch
        // below.
        boolean useFullPath = args.containsKey("loader_filename");
        String scanString = null;
        String fileName = null;
        if (useFullPath) {
            fileName = args.getString("loader_filename");
        } else {
            scanString = args.getString("loader_scan_string");
        }

        if (fileName != null) {
            return new BrowserLoader(getActivity().getApplicationContext(), new File(fileName));
        }
        ArrayList filePaths = FileUtils.splitPaths(scanString);
        return new BrowserLoader(getActivity().getApplicationContext(), filePaths);
    }

    @Override
    public void onLoadFinished(Loader loader, Object newPaths) {
        deliverLoadResult(loader, (ArrayList) newPaths);
    }

    /**
     * The presenter gets the result before the pending listener, which is notified once and then
     * cleared.
     */
    public void deliverLoadResult(Loader loader, ArrayList newPaths) {
        presenter.onLoadFinished(loader, newPaths);
        if (pendingLoader != null) {
            pendingLoader.onLoaded(this);
            pendingLoader = null;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * With null args nothing is started and an error is logged. restartLoader below differs by
     * dropping an existing loader's data and loading again.
     */
    public void reinitLoader(int loaderId, Bundle args) {
        if (args != null) {
            getLoaderManager().initLoader(loaderId, args, this);
        } else {
            Logger.error("BrowserFragment", "reinitLoader failed");
        }
    }

    public void restartLoader(int loaderId, Bundle args) {
        if (args != null) {
            getLoaderManager().restartLoader(loaderId, args, this);
        } else {
            Logger.error("BrowserFragment", "restartLoader failed");
        }
    }

    /**
     * Shows the presenter's display path for the adapter's current directory when the loader id is
     * above 1000000. Failing that, it shows "/" when MainActivity is at the browser root. It hides
     * the view otherwise, or when the preference, which defaults to true, is off.
     */
    public void updateCurrentLocation() {
        boolean showCurrentLocation =
                PrefUtil.getBoolean(getActivity(), "browser_show_current_location", true);

        if (showCurrentLocation) {
            if (presenter.getLoaderId() > 1000000) {
                BrowserListAdapter adapter = presenter.getAdapter();
                if (adapter != null) {
                    File parent = adapter.getCurrentDirectory();
                    if (parent != null) {
                        m_CurrentLocationTextView.setText(presenter.getDisplayPath(parent));
                        m_CurrentLocationTextView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }

            MainActivity mainActivity = (MainActivity) getActivity();

            if (mainActivity.isBrowserRoot()) {
                m_CurrentLocationTextView.setText("/");
                m_CurrentLocationTextView.setVisibility(View.VISIBLE);
                return;
            }
        }

        m_CurrentLocationTextView.setVisibility(View.GONE);
    }

    @Override
    public void onFragmentSelected() {
    }
}
