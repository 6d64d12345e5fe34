/*
 * Drives the main screen: a navigation drawer that switches content fragments held in one slot, a
 * sliding panel holding the now-playing view, and a mini player bar. Fragments are addressed by
 * integer ids: 0 to 6 map to fragment classes whose names double as FragmentManager tags, -1 means
 * the expanded now-playing panel, and 7 and 8 open settings and exit. init must run first; it
 * injects views, builds the drawer and toggle, and picks a start fragment. showFragment then hides
 * the current fragment, shows or creates the target, and refreshes the title, menu and drawer
 * colors through updateDrawerUi. Event bus handlers update the play/pause icon, track text and
 * album art, and route navigation requests to showFragment.
 */
package prirelor.gmmp.ui.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Optional;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import prirelor.gmmp.R;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.activities.PrefsActivity;
import prirelor.gmmp.audioengine.Tag;
import de.greenrobot.event.EventBus;
import prirelor.gmmp.data.art.AlbumNameFormatter;
import prirelor.gmmp.data.art.cache.ArtFile;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.events.ArtChangedEvent;
import prirelor.gmmp.events.MediaControlEvent;
import prirelor.gmmp.events.MediaStoreUpdater;
import prirelor.gmmp.events.PlayerState;
import prirelor.gmmp.events.PlaybackCommand;
import prirelor.gmmp.events.SongChangeEvent;
import prirelor.gmmp.fragments.AbstractPlaylistsFragment;
import prirelor.gmmp.fragments.BrowserFragment;
import prirelor.gmmp.fragments.EffectsFragment;
import prirelor.gmmp.fragments.LibraryFragment;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.fragments.QueueFragment;
import prirelor.gmmp.fragments.SearchFragment;
import prirelor.gmmp.fragments.SmartFragment;
import prirelor.gmmp.fragments.listeners.BackKeyListener;
import prirelor.gmmp.loaders.PlaybackLoaders;
import prirelor.gmmp.theme.ThemeColors;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.FileDeleter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PanelAnimator;
import prirelor.gmmp.util.PrefUtil;
import prirelor.gmmp.widgets.NavigationIconDrawable;

import java.util.ArrayList;

public class DrawerUIController implements UIController
{
    /**
     * Indexed by drawer position: indexes 0 to 6 match the fragment ids used by fragmentTag and
     * createFragment, 7 is settings and 8 is exit, so both arrays must keep the same length and
     * order.
     */
    private static final int[] titleIds = {R.string.queue, R.string.library, R.string.folder, R.string.playlists, R.string.smart, R.string.search, R.string.effects, R.string.settings, R.string.exit};
    private static final int[] iconIds = {R.drawable.ic_queue_music_black_24dp, R.drawable.ic_my_library_music_black_24dp, R.drawable.ic_folder_black_24dp, R.drawable.ic_list_black_24dp, R.drawable.ic_my_library_books_black_24dp, R.drawable.ic_search_black_24dp, R.drawable.ic_equalizer_black_24dp, R.drawable.ic_settings_black_24dp, R.drawable.ic_close_black_24dp};
    @InjectView(R.id.gm_drawer)
    DrawerLayout m_DrawerLayout;

    /**
     * Assigned in init and nulled in teardown; almost every method dereferences it, so they are
     * only usable between those two calls.
     */
    MainActivity activity;

    @InjectView(R.id.left_drawer)
    ScrollView m_DrawerList;
    @InjectView(R.id.drawer_items_list)
    LinearLayout m_DrawerListContainer;
    @InjectView(R.id.sliding_layout)
    SlidingUpPanelLayout m_SlidingUpLayout;

    @InjectView(R.id.now_playing_fragment_holder)
    FrameLayout m_NowPlayingView;
    NowPlayingFragment nowPlayingFragment;
    @InjectView(R.id.gm_toolbar)
    Toolbar m_Toolbar;

    ActionBarDrawerToggle drawerToggle;
    NavigationIconDrawable navIconDrawable;

    @InjectView(R.id.mini_media_controls)
    RelativeLayout m_MiniControlView;
    @InjectView(R.id.mini_play_pause_button)
    ImageButton m_PlayPauseButton;
    @InjectView(R.id.mini_album_art)
    ImageView m_MiniAlbumArtButton;
    @InjectView(R.id.mini_album_art_crossfade)
    ImageView m_MiniAlbumArtCrossfadeButton;
    @InjectView(R.id.mini_track_text)
    TextView m_MiniTrackText;
    @InjectView(R.id.mini_artist_album_text)
    TextView m_MiniArtistAlbumText;

    /**
     * Last state received from PlayerState; the button drawable changes only when a new state
     * differs from it, starting from 0.
     */
    private int lastPlayState;
    private MediaTrack currentTrack;
    /**
     * Art path shown last, or null after the art was cleared; starting as "init" means a first
     * track without art still counts as a change and clears the views.
     */
    private String lastArtPath;

    Fragment currentFragment;

    /**
     * Text color read from the settings and exit items in addDrawerItem, reused for fragment items
     * that are not selected.
     */
    private int defaultTextColor;
    private GestureDetector gestureDetector;
    /**
     * Views for drawer items 0 to 6 only, indexed by fragment id; the separator, settings and exit
     * items are not kept.
     */
    private View[] itemViews;

    /**
     * Id currently shown, 0 to 6 or -1 for now playing; written by saveState and read back by
     * restoreState.
     */
    int activeFragmentId;
    /**
     * Id that the back key returns to when it collapses the expanded now-playing panel.
     */
    int lastFragmentId;
    /**
     * Replaced with a FragmentReadyRunnable each time showFragment creates a new fragment, and
     * nulled in teardown.
     */
    Runnable fragmentReadyAction;
    boolean slidingEnabled = true;

    /**
     * These listener objects are created once per controller instance and set to null in teardown.
     */
    View.OnClickListener itemClickListener = new ItemClickListener(this);

    SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new PanelSlideHandler(this);

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);

    @Override
    public void init(MainActivity mainActivity, Bundle savedInstanceState)
    {
        activity = mainActivity;
        lastArtPath = "init";
        activity.setContentView(R.layout.activity_mat_main);
        // Must follow setContentView so the views exist, and must precede every use of the
        // injected m_ fields below.
        ButterKnife.inject(this, mainActivity);

        // get our now playing fragment
        nowPlayingFragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment);

        lastPlayState = 0;

        // setup action bar
        ActionBar actionBar = mainActivity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // At this point activeFragmentId is still 0, so the updateDrawerColors call inside
        // highlights item 0 until a later updateDrawerUi recolors the items.
        setupDrawerItems();

        // The same toggle object is also installed as the drawer listener below, so it sees drawer
        // open and close events.
        drawerToggle = new DrawerToggleListener(this, mainActivity, m_DrawerLayout, m_Toolbar, R.string.navigation_bar, R.string.back_button_label);

        drawerToggle.setToolbarNavigationClickListener(new ToolbarNavListener(this));

        navIconDrawable = new NavigationIconDrawable(activity, m_Toolbar.getContext());
        // The custom icon replaces the default indicator; restoreState sets its progress to 1.0
        // for the now-playing state and the back key animates it back.
        drawerToggle.setHomeAsUpIndicator(navIconDrawable);
        drawerToggle.setDrawerIndicatorEnabled(true);
        m_DrawerLayout.setDrawerListener(drawerToggle);

        // Dragging the panel by touch is turned off; it moves only through the expandPanel and
        // collapsePanel calls in this class.
        m_SlidingUpLayout.setEnabled(false);

        m_SlidingUpLayout.setPanelSlideListener(panelSlideListener);

        m_SlidingUpLayout.collapsePanel();

        // Choose the fragment to start with
        if (savedInstanceState == null) // Fresh launch
        {
            int startingFragmentId = PrefUtil.getIntFromString(activity, "ui_starting_view", "1");

            // Worked mapping: preference values 2, 3 and 4 become 1, 5 becomes 2 and 9 becomes 6,
            // while values of 1 and below pass unchanged, so -1 selects now playing and 0 the
            // queue fragment.
            if (startingFragmentId > 1)
            {
                startingFragmentId = startingFragmentId > 3 ? startingFragmentId - 3 : 1;
            }

            if (startingFragmentId == -1) // Start with now playing
            {
                // Ensure library fragment exists before it is necessary:
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                Fragment libFrag = createFragment(1);
                String tag = fragmentTag(1);
                transaction.add(R.id.fragment_slot, libFrag, tag);
                // Adding the fragment hidden registers it under its tag, so a later return to id 1
                // reshows it instead of creating a new one.
                transaction.hide(libFrag);

                transaction.commit();

                // A bundle built in place lets the now-playing start reuse restoreState, with id 1
                // as the fragment the back key returns to.
                Bundle icicle = new Bundle();
                icicle.putInt("active_fragment_id", -1);
                icicle.putInt("active_last_fragment_id", 1);
                restoreState(icicle);
            }
            else // Start in chosen fragment
            {
                showFragment(startingFragmentId);
            }
        }

        // Until this line runs, and again after teardown, onGestureAreaTouch finds no detector and
        // returns false.
        gestureDetector = new GestureDetector(activity, gestureListener);

        // The accessibility delegate is installed only on API level 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            m_MiniControlView.setAccessibilityDelegate(new MiniControlAccessibilityDelegate(this));
        }
    }

    @Override
    public void teardown()
    {
        // Nulls the injected view fields through the injector's reset; later calls that touch
        // those views would fail.
        ButterKnife.reset(this);

        panelSlideListener = null;
        gestureListener = null;
        gestureDetector = null;
        itemViews = null;
        itemClickListener = null;

        currentFragment = null;
        fragmentReadyAction = null;
        drawerToggle = null;
        activity = null;
    }

    @Override
    public void unregisterBus()
    {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void registerBus()
    {
        // registerSticky also delivers the latest sticky event of each handled type right away, at
        // priority 10 relative to other subscribers.
        EventBus.getDefault().registerSticky(this, 10);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {

    }

    @Override
    public void syncDrawerState()
    {
        // Depends on init having created drawerToggle.
        drawerToggle.syncState();
    }

    @Override
    public void onPrepareMenu(Menu menu)
    {

    }

    @Override
    public void restoreState(Bundle icicle)
    {
        // A bundle without the keys yields library (1) as active and 0 as the back target.
        activeFragmentId = icicle.getInt("active_fragment_id", 1);

        lastFragmentId = icicle.getInt("active_last_fragment_id", 0);

        String actTag = fragmentTag(activeFragmentId);
        FragmentManager fManager = getSupportFragmentManager();

        // For -1 the active tag is null, so the loop below hides every existing fragment and the
        // now-playing fragment becomes current.
        if (activeFragmentId == -1)
        {
            currentFragment = nowPlayingFragment;
            nowPlayingFragment.onRestoredAsActive();
        }
        else
        {
            currentFragment = fManager.findFragmentByTag(actTag);
        }

        ArrayList<Fragment> fragmentsToHide = new ArrayList<>();
        // Only ids 0 to 6 have tags; fragments never created are not found and are skipped.
        for (int i = 0; i <= 6; i++)
        {
            String tag = fragmentTag(i);

            if (tag != null && !tag.equals(actTag))
            {
                Fragment f = fManager.findFragmentByTag(tag);
                if (f != null)
                {
                    fragmentsToHide.add(f);
                }
            }
        }

        // All hides go into one transaction, and no transaction is committed when nothing needs
        // hiding.
        if (fragmentsToHide.size() > 0)
        {
            FragmentTransaction transaction = fManager.beginTransaction();
            for (Fragment f : fragmentsToHide)
            {
                transaction.hide(f);
            }
            transaction.commit();
        }

        if (activeFragmentId == -1) // We are supposed to be in the now playing screen!
        {
            // Puts the screen into its now-playing state: back-arrow icon, expanded panel, mini
            // bar hidden, full player visible.
            drawerToggle.setDrawerIndicatorEnabled(false);
            navIconDrawable.setProgress(1.0f);
            m_SlidingUpLayout.expandPanel();
            m_MiniControlView.setVisibility(View.INVISIBLE);
            m_NowPlayingView.setVisibility(View.VISIBLE);
        }
        else
        {
            m_SlidingUpLayout.collapsePanel();
        }

        updateDrawerUi();
    }

    @Override
    public void saveState(Bundle icicle)
    {
        icicle.putInt("active_fragment_id", activeFragmentId);
        icicle.putInt("active_last_fragment_id", lastFragmentId);
    }

    @Override
    public boolean createOptionsMenu(MenuInflater menuInflater, Menu menu)
    {
        // The menu is rebuilt on every call; while the drawer is open it stays empty, so fragment
        // actions do not show over the drawer.
        menu.clear();
        if (!m_DrawerLayout.isDrawerOpen(m_DrawerList))
        {
            if (currentFragment != null)
            {
                currentFragment.onCreateOptionsMenu(menu, menuInflater);
            }
        }

        return (true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle gets the item first; only items it does not handle reach the current
        // fragment.
        boolean returnvalue = drawerToggle.onOptionsItemSelected(item);
        if (!returnvalue)
        {
            return currentFragment.onOptionsItemSelected(item);
        }

        return returnvalue;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event)
    {
        // First check for special key events:
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Check drawer
            if (m_DrawerLayout.isDrawerOpen(m_DrawerList))
            {
                m_DrawerLayout.closeDrawer(m_DrawerList);
                return true;
            }
            else if (m_SlidingUpLayout.isPanelExpanded()) // Check now playing view
            {
                // Animates the navigation icon back over 500 ms while the panel collapses in
                // showFragment.
                PanelAnimator.animateIcon(navIconDrawable, false, 500);
                showFragment(lastFragmentId);

                return true;
            }
        }

        // If all else fails, we treat it as part of the current fragment
        if (currentFragment != null)
        {
            return ((BackKeyListener) currentFragment).onKeyDown(keyCode, event);
        }

        return false;
    }

    @Override
    public void onConfigChanged(Configuration newConfig)
    {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void showNextFragment()
    {
        int fragmentId;
        // Worked cycle: -1 goes to 0 through the default, 0 to 2, 2 to 3 and so on up to 6, 6 to
        // 1, and 1 to -1, so repeated calls loop through every fragment and now playing.
        switch (activeFragmentId)
        {
            case 6:
                fragmentId = 1;
                break;
            case 1:
                fragmentId = -1;
                break;
            case 0:
                fragmentId = 2;
                break;
            default:
                fragmentId = activeFragmentId + 1;
                break;
        }

        // Loader work is paused while the switch runs and resumed after it.
        PlaybackLoaders.getInstance().pause();
        showFragment(fragmentId);
        PlaybackLoaders.getInstance().resume();
    }

    /**
     * Ids 7 and 8 act without changing activeFragmentId; any other id is stored first, -1 only
     * expands the panel, and ids 0 to 6 hide the current fragment and show or create the target in
     * one transaction.
     */
    protected void showFragment(int id)
    {
        try
        {
            if (id == 7) // settings entry
            {
                // open settings screen
                m_DrawerLayout.closeDrawer(m_DrawerList);
                activity.startActivity(new Intent(activity.getApplicationContext(), PrefsActivity.class));
            }
            else if (id == 8) // exit entry
            {
                activity.exitApplication();
            }
            else
            {
                // Stored before any fragment work, so an id with no tag still changes
                // activeFragmentId without switching the fragment.
                activeFragmentId = id;

                // The previous fragment is not hidden and stays in currentFragment; the expanded
                // panel covers it.
                if (id == -1) // Now playing - not really a fragment
                {
                    m_SlidingUpLayout.expandPanel();
                    updateDrawerUi();
                    return;
                }

                String newTag = fragmentTag(id);
                if (newTag != null)
                {
                    boolean usingPreCreatedFragment = false;
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Leaving now playing collapses the panel rather than hiding a fragment.
                    if (currentFragment == nowPlayingFragment)
                    {
                        m_SlidingUpLayout.collapsePanel();
                    }
                    else if (currentFragment != null)
                    {
                        transaction.hide(currentFragment);
                    }

                    // Looking up by tag reuses a fragment already in the FragmentManager,
                    // including one added hidden during init.
                    currentFragment = fragmentManager.findFragmentByTag(newTag);
                    if (currentFragment == null)
                    {
                        currentFragment = createFragment(id);

                        transaction.add(R.id.fragment_slot, currentFragment, newTag);

                        // Only a newly created fragment triggers this notice and the ready action;
                        // a reshown fragment skips both.
                        PlaybackLoaders.getInstance().onNewFragment();
                        fragmentReadyAction = new FragmentReadyRunnable(this);
                    }
                    else
                    {
                        transaction.show(currentFragment);
                        usingPreCreatedFragment = true;
                    }

                    transaction.commit();

                    if (usingPreCreatedFragment)
                    {
                        // Only a reshown fragment is notified; a freshly created SearchFragment is
                        // not.
                        notifySearchFragment();
                    }
                    updateDrawerUi();
                }
            }
        }
        catch (Exception e)
        {
            // Failures are logged and not rethrown; activeFragmentId keeps the value already
            // assigned above.
            Logger.error("DrawerUIControl", e);
        }
    }

    final void updateDrawerUi()
    {
        m_DrawerLayout.closeDrawer(m_DrawerList);
        // Invalidating the menu makes createOptionsMenu run again for the new currentFragment.
        activity.invalidateOptionsMenu();
        updateTitle();
        updateDrawerColors();
    }

    /**
     * Tags are fully qualified class names; -1, 7, 8 and any other id outside 0 to 6 give null,
     * which callers use to skip fragment work.
     */
    private String fragmentTag(int id)
    {
        Class<?> clazz = null;

        switch (id)
        {
            case 0:
                clazz = QueueFragment.class;
                break;
            case 1:
                clazz = LibraryFragment.class;
                break;
            case 2:
                clazz = BrowserFragment.class;
                break;
            case 3:
                clazz = AbstractPlaylistsFragment.class;
                break;
            case 4:
                clazz = SmartFragment.class;
                break;
            case 5:
                clazz = SearchFragment.class;
                break;
            case 6:
                clazz = EffectsFragment.class;
                break;
        }

        return clazz != null ? clazz.getName() : null;
    }

    final FragmentManager getSupportFragmentManager()
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        return fragmentManager;
    }

    /**
     * Must cover the same ids as fragmentTag; any other id returns null.
     */
    private Fragment createFragment(int id)
    {
        switch (id)
        {
            case 0:
                return new QueueFragment();
            case 1:
                return new LibraryFragment();
            case 2:
                return new BrowserFragment();
            case 3:
                return new AbstractPlaylistsFragment();
            case 4:
                return new SmartFragment();
            case 5:
                return new SearchFragment();
            case 6:
                return new EffectsFragment();
        }

        return null;
    }

    final void notifySearchFragment()
    {
        // an existing search fragment is shown again
        if (currentFragment != null && currentFragment instanceof SearchFragment)
        {
            ((SearchFragment) currentFragment).onFragmentReshown();
        }
    }

    final void updateTitle()
    {
        // Any id without a case below leaves the title empty.
        String title = "";
        switch (activeFragmentId)
        {
            case -1:
                title = activity.getString(R.string.nowplaying);
                break;
            case 0:
                title = activity.getString(R.string.queue);
                break;
            case 1:
                title = activity.getString(R.string.library);
                break;
            case 2:
                title = activity.getString(R.string.folder);
                break;
            case 3:
                title = activity.getString(R.string.playlist);
                break;
            case 4:
                title = activity.getString(R.string.smart);
                break;
            case 5:
                title = activity.getString(R.string.search);
                break;
            case 6:
                title = activity.getString(R.string.effects);
                break;
        }

        activity.getSupportActionBar().setTitle(title);
    }

    private void updateDrawerColors()
    {
        ThemeColors colors = ThemeManager.getInstance().getColors();

        int selectedColor = colors.getAccentColor();
        int iconColor = colors.getIconColor();

        // With activeFragmentId at -1 no item matches, so none is highlighted; each call tints the
        // drawable the icon currently holds.
        for (int position = 0; position <= 6; position++)
        {
            View view = itemViews[position];

            ImageView icon = ButterKnife.findById(view, R.id.drawer_list_item_icon);
            TextView text = ButterKnife.findById(view, R.id.drawer_list_item_title);

            if (activeFragmentId == position)
            {
                icon.setImageDrawable(ViewInflater.tint(icon.getDrawable(), selectedColor));
                text.setTextColor(selectedColor);
            }
            else
            {
                icon.setImageDrawable(ViewInflater.tint(icon.getDrawable(), iconColor));
                text.setTextColor(defaultTextColor);
            }
        }
    }

    /**
     * These handlers are wired up through the view injector; the next and previous buttons are
     * optional there, so their handlers may never be bound.
     */
    @OnClick(R.id.mini_play_pause_button)
    protected void onClickMiniPlayPause()
    {
        PlaybackCommand.sendCommand(3);
    }

    @Optional
    @OnClick(R.id.mini_next_button)
    protected void onClickMiniNext()
    {
        PlaybackCommand.sendCommand(4);
    }

    @Optional
    @OnClick(R.id.mini_prev_button)
    protected void onClickMiniPrevious()
    {
        PlaybackCommand.sendCommand(5);
    }

    @OnTouch(R.id.mini_media_controls)
    public boolean onGestureAreaTouch(View view, MotionEvent event)
    {
        // Returning false leaves the touch unconsumed when no detector exists.
        if (gestureDetector != null)
        {
            return gestureDetector.onTouchEvent(event);
        }

        return false;
    }

    private void setupDrawerItems()
    {
        m_DrawerList.setBackgroundColor(ThemeManager.getInstance().getColors().getDrawerBackgroundColor());

        // Sized for the fragment items only; settings and exit are never stored.
        itemViews = new View[7];

        for (int position = 0; position <= 6; position++)
        {
            addDrawerItem(position);
        }

        // separator, settings, exit
        addDrawerItem(-2);
        addDrawerItem(7);
        addDrawerItem(8);

        // Runs after the settings and exit items exist, so defaultTextColor is already set for
        // unselected items.
        updateDrawerColors();
    }

    private void addDrawerItem(int position)
    {
        View view;

        // Any negative position yields a separator with no tag, listener or array entry.
        if (position < 0)
        {
            view = ViewInflater.inflate(activity, R.layout.listitem_drawer_separator, m_DrawerListContainer, false);
        }
        else
        {
            view = ViewInflater.inflate(activity, R.layout.listitem_drawer_nav, m_DrawerListContainer, false);

            ImageView icon = ButterKnife.findById(view, R.id.drawer_list_item_icon);
            TextView text = ButterKnife.findById(view, R.id.drawer_list_item_title);

            Resources res = activity.getResources();

            // Positions index iconIds and titleIds directly, so they must stay within 0 to 8.
            icon.setImageDrawable(ThemeManager.getInstance().getColors().applyFilter(1, res.getDrawable(iconIds[position]), true));
            text.setText(titleIds[position]);

            if (position <= 6)
            {
                itemViews[position] = view;
            }
            else
            {
                defaultTextColor = text.getCurrentTextColor();
            }

            // The position is kept on the view as its tag next to the shared click listener.
            view.setTag(position);
            view.setOnClickListener(itemClickListener);
            view.setClickable(true);
        }

        m_DrawerListContainer.addView(view);
    }

    /**
     * Delivered on the main thread, so the button can be changed directly; state 2 shows the pause
     * drawable and every other state the play drawable.
     */
    public void onEventMainThread(PlayerState event)
    {
        int playState = event.getState();
        if (playState != lastPlayState)
        {
            lastPlayState = playState;
            if (playState == 2)
            {
                FileDeleter.setButtonDrawable(m_PlayPauseButton, ViewInflater.getAttrDrawable(activity, R.attr.mediaButtonPauseDrawable));
            }
            else
            {
                FileDeleter.setButtonDrawable(m_PlayPauseButton, ViewInflater.getAttrDrawable(activity, R.attr.mediaButtonPlayDrawable));
            }
        }
    }

    /**
     * Delivered on a background thread; the helpers below touch views only through runOnUiThread.
     */
    public void onEventBackgroundThread(SongChangeEvent event)
    {
        currentTrack = event.getTrack();

        updateAlbumArt(false);

        updateTrackText();
    }

    /**
     * Worked case: with lastArtPath "init" and a track with no art file, path is null and
     * lastArtPath is not, so the art is cleared and lastArtPath becomes null; a second such track
     * then does nothing.
     */
    private void updateAlbumArt(boolean forceUpdate)
    {
        if (currentTrack == null)
        {
            return;
        }

        String albumName = AlbumNameFormatter.format(activity, currentTrack);
        ArtFile artFile = new ArtFile(activity, albumName, currentTrack);
        String path = artFile.getPath();
        if (forceUpdate ||
                ((path != null && !path.equals(lastArtPath)) ||
                        (lastArtPath != null && path == null)))
        {
            lastArtPath = path;
            if (lastArtPath != null)
            {
                activity.runOnUiThread(new ArtUpdateRunnable(this, artFile));
            }
            else
            {
                activity.runOnUiThread(new ArtClearRunnable(this));
            }
        }
    }

    private void updateTrackText()
    {
        String trackString = "";
        String artistAlbumString = "";

        if (currentTrack != null)
        {
            // Without tag info the title and artist are parsed from the track's string form.
            if (currentTrack.hasTagInfo())
            {
                trackString = currentTrack.getTitle();
                artistAlbumString = currentTrack.getArtist();
            }
            else
            {
                Tag tag = new Tag(currentTrack.toString());
                trackString = tag.getTrackName();
                artistAlbumString = tag.getArtist();
            }
        }

        // With no current track both strings stay empty, which blanks the mini bar text.
        activity.runOnUiThread(new TrackTextRunnable(this, trackString, artistAlbumString));
    }


    public void onEventBackgroundThread(MediaStoreUpdater event)
    {
        // A media store update forces a reload even when the art path is unchanged.
        updateAlbumArt(true);
    }

    public void onEventBackgroundThread(ArtChangedEvent event)
    {
        // Art changes reload only when the resolved path differs from lastArtPath.
        updateAlbumArt(false);
    }

    public void onEventMainThread(MediaControlEvent event)
    {
        // Handled sticky events are removed so re-registering does not replay them; unlisted
        // actions stay sticky. Example: action 4 removes the event and shows fragment 2.
        switch (event.getAction())
        {
            case 0:
                EventBus.getDefault().removeStickyEvent(event);
                hidePlayerPanel();
                break;
            case 1:
            case 2:
                // A library tab (type) stays for the library page, which removes it once shown.
                if (event.getType() == 0)
                    EventBus.getDefault().removeStickyEvent(event);
                showFragment(1);
                break;
            case 3:
                EventBus.getDefault().removeStickyEvent(event);
                showFragment(1);
                break;
            case 4:
                EventBus.getDefault().removeStickyEvent(event);
                showFragment(2);
                break;
            case 5:
                EventBus.getDefault().removeStickyEvent(event);
                showFragment(0);
                break;
            case 6:
                EventBus.getDefault().removeStickyEvent(event);
                showFragment(3);
                break;
            case 7:
                EventBus.getDefault().removeStickyEvent(event);
                showFragment(4);
                break;
            case 8:
                EventBus.getDefault().removeStickyEvent(event);
                showFragment(5);
                if (m_NowPlayingView != null)
                {
                    // Posted to the view's queue, so it runs after the switch to fragment 5 has
                    // been started.
                    m_NowPlayingView.post(new PostRunnable(this));
                }
                break;
            case 9:
                EventBus.getDefault().removeStickyEvent(event);
                showFragment(6);
                break;
            default:
                break;
        }
    }

    /**
     * Expands the now-playing panel and swaps the toolbar to its back state, animating the icon
     * over 500 ms.
     */
    final void hidePlayerPanel()
    {
        m_SlidingUpLayout.expandPanel();
        drawerToggle.setDrawerIndicatorEnabled(false);
        PanelAnimator.animateIcon(navIconDrawable, true, 500);
    }

}
