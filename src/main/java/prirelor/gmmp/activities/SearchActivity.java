/*
 * Presents a search screen over the music library. Text typed into the search field becomes one
 * query per enabled category, and the resulting cursors are shown as headed sections of a single
 * list. A search starts from the search button, from the keyboard's done action, or from each text
 * change when instant search is on; every search rebuilds the shared adapter and closes the
 * previous cursors. Tapping a song or filename row plays or queues it through the bound music
 * service, while other rows broadcast a view intent. Long-press items run play, queue, rating,
 * tag-editing and playlist actions on the tracks behind the row, and most of them do nothing
 * unless the service connection is up.
 */
package prirelor.gmmp.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import prirelor.gmmp.GMOptionsMenuHandler;
import prirelor.gmmp.MusicServiceActionHelper;
import prirelor.gmmp.R;
import prirelor.gmmp.adapters.MultiCursorAdapter;
import prirelor.gmmp.adapters.SeparatedListAdapter;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ingest.GMMLIngest;
import prirelor.gmmp.data.playlist.AddToPlaylistHelper;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.MultiSelectListPreference;
import prirelor.gmmp.views.MultiSelectListPreferenceDialog;

import java.util.ArrayList;

/**
 * Acts as the result list's item-click listener and as the handler for the categories and reset
 * options-menu entries.
 */
public class SearchActivity extends ListActivity implements AdapterView.OnItemClickListener,
        GMOptionsMenuHandler
{
    private static final String TAG = "SearchActivity";

    // preferences
    private static final String PREF_SEARCH_CATEGORIES =
            "search_categories_v2";
    /**
     * Read with a default of true, so instant search runs on every text change unless the user
     * turns it off.
     */
    private static final String PREF_SEARCH_INSTANT_ENABLED =
            "search_instant_enabled";
    /**
     * Stored as a string and parsed with Integer.parseInt, with a default of "5"; it applies only
     * to live searches.
     */
    private static final String PREF_SEARCH_INSTANT_RESULT_LIMIT =
            "search_instant_result_limit";
    /**
     * Read in onResume with a default of false, so the keyboard opens on its own only when this is
     * set.
     */
    private static final String PREF_OPEN_KEYBOARD =
            "search_open_keyboard";
    /**
     * Chooses what tapping a song row does while the service is not playing; its value is compared
     * with the SONG_ONSELECT_* strings.
     */
    private static final String PREF_SONG_ONSELECT =
            "lib_song_onselect";
    /**
     * Same choice, consulted instead while the service reports that it is playing.
     */
    private static final String PREF_SONG_ONSELECT_PLAYING =
            "lib_song_onselect_playing";

    // preference values
    private static final String SEARCH_CATEGORIES_DEFAULT = "1,2,3,5";
    /**
     * Any stored value other than these three makes a song tap log an error and do nothing.
     */
    private static final String SONG_ONSELECT_PLAY = "1";
    private static final String SONG_ONSELECT_PLAY_NEXT = "2";
    private static final String SONG_ONSELECT_ENQUEUE = "3";

    // bundle key
    private static final String BUNDLE_EXTRA_ATP_ID = "atp_id";
    /**
     * Keys in the bundle handed to AddToPlaylistHelper, carrying the selected row's id and section
     * title.
     */
    private static final String BUNDLE_EXTRA_ATP_SECTION = "atp_section";

    // services
    private MusicServiceConnection m_MusicServiceConnection;
    /**
     * Runs the search tasks queued by executeSearch; it is cleared before each new search is
     * added.
     */
    private TaskProcessor m_TaskProcessor;
    private IMusicSource m_MusicSource;

    // category constants
    private static final int CATEGORY_ALBUM = 2;
    /**
     * These numbers appear in the stored category list. executeSearch maps each parsed entry to
     * one of them, so the default list turns on every category except filename.
     */
    private static final int CATEGORY_ALBUMARTIST = 5;
    private static final int CATEGORY_ARTIST = 1;
    private static final int CATEGORY_FILENAME = 4;
    private static final int CATEGORY_SONG = 3;

    // context menu
    private AddToPlaylistHelper m_AddToPlaylistHelper;

    // root view
    private View m_RootView;

    // adapter
    private SeparatedListAdapter m_Adapter;

    // cursor storage
    private ArrayList<Cursor> m_Cursors;

    /**
     * Registers this activity with the skin manager before the skinned layout is inflated. It then
     * creates the service connection, cursor list and task processor that the rest of the class
     * uses, and setupUI wires the listeners once these exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        SkinManager.getInstance().registerContext(this);
        SkinManager.getInstance().setWindowContext(this);

        m_RootView = SkinUtils.inflateLayout(
                R.layout.search_layout, null, false);
        setContentView(m_RootView);
        BackgroundManager.getInstance().setBackground(m_RootView);
        
        // Built on the application context; the actual binding happens in onStart, not here.
        m_MusicServiceConnection = new MusicServiceConnection(
                this.getApplicationContext());
        m_MusicSource = DataManager.getInstance().getMusicSource();
        // Holds every cursor currently backing a result section, so they can be closed together on
        // the next search, on reset or in onDestroy.
        m_Cursors = new ArrayList<Cursor>();
        m_TaskProcessor = new TaskProcessor();

        setupUI();
    }

    /**
     * Binds to the music service each time the activity becomes visible; this is paired with
     * unbindFrom in onStop.
     */
    @Override
    protected void onStart()
    {
    	GMLog.v(TAG, "onStart()");
        super.onStart();
        m_MusicServiceConnection.bindTo();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        final EditText search_text =
                (EditText) SkinUtils.findViewById(this, R.id.search_edit_text);

        // On API 11 and later, focus is taken off the list and moved to the search field in touch
        // mode; on older versions the field simply gives up focus.
        if (Build.VERSION.SDK_INT >= 11)
        {
            ListView lv = getListView();
            lv.clearFocus();
            lv.requestFocusFromTouch();
            search_text.requestFocusFromTouch();
        }
        else
        {
            search_text.clearFocus();
        }

        if (PreferenceManager.getDefaultSharedPreferences(
                this.getApplicationContext()).getBoolean(
                PREF_OPEN_KEYBOARD, false))
        {
            // The focus and keyboard request is posted to the UI thread from a fresh thread, so it
            // runs as a later message instead of inside onResume itself.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            search_text.requestFocus();
                            showKeyboard(search_text);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onPause()
    {
    	GMLog.v(TAG, "onPause()");
        super.onPause();

        // Hides the keyboard whenever the activity leaves the foreground; if the field cannot be
        // found, this step is skipped.
        EditText search_text =
                (EditText) SkinUtils.findViewById(this, R.id.search_edit_text);
        if (search_text != null)
        {
            hideKeyboard(search_text);
        }
    }

    @Override
    protected void onStop()
    {
    	GMLog.v(TAG, "onStop()");
        super.onStop();
        // Releases the binding made in onStart, so service-dependent actions find no service until
        // the next onStart.
        m_MusicServiceConnection.unbindFrom();
    }

    @Override
    protected void onDestroy()
    {
    	GMLog.v(TAG, "onDestroy()");
        super.onDestroy();
        // Closes all cursors still held by the current result sections.
        clearCursors();
        m_RootView = null;
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }
    

    /**
     * Song and filename rows get the rating item but not the shuffle item; album, artist and
     * album-artist rows get shuffle but not rating. The choice depends only on the section title
     * of the pressed row.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        getMenuInflater().inflate(R.menu.contextmenu, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    String section = m_Adapter.getSection(info.position);
        if (!section.equals(getString(R.string.filename)) &&
            !section.equals(getString(R.string.song)))
        {
            MenuItem item = menu.findItem(R.id.contextmenu_rating);
            item.setVisible(false);
        }
        else
        {
            MenuItem item = menu.findItem(R.id.contextmenu_shuffle);
            item.setVisible(false);
        }
    }

    /**
     * Reads the _ID column from the pressed row's cursor along with its section title, then routes
     * the item to the matching handler. Any exception is logged and leaves result false, so the
     * item falls through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = false;
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try
        {
            Cursor cursor = (Cursor) m_Adapter.getItem(info.position);
            long selected_id = cursor.getLong(
                    cursor.getColumnIndex(AudioColumns._ID));
            String section = m_Adapter.getSection(info.position);

            switch (item.getItemId())
            {
                case R.id.contextmenu_play:
                    onContextMenuPlay(selected_id, section, false);
                    result = true;
                    break;

                case R.id.contextmenu_enqueue_first:
                    onContextEnqueueFirst(selected_id, section);
                    result = true;
                    break;

                case R.id.contextmenu_enqueue_last:
                    onContextEnqueueLast(selected_id, section);
                    result = true;
                    break;

                case R.id.contextmenu_shuffle:
                    onContextMenuPlay(selected_id, section, true);
                    result = true;
                    break;

                case R.id.contextmenu_rating:
                    onContextRating(selected_id, section);
                    result = true;
                    break;

                case R.id.contextmenu_tag_editor:
                    onContextTagEditor(selected_id, section);
                    result = true;
                    break;

                case R.id.contextmenu_add_to_playlist:
                    onContextAddToPlaylist(selected_id, section);
                    result = true;
                    break;
            }
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, ex);
        }

        if (!result)
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Both entries are added as submenus, using the ids that onGMOptionsItemSelected checks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.addSubMenu(0, R.id.menu_search_categories, 0, R.string.categories);
        menu.addSubMenu(0, R.id.menu_search_reset, 0, R.string.reset);
        return true;
    }
    

    @Override
    public boolean onGMOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        if (item.getItemId() == R.id.menu_search_categories)
        {
            // Edits the same preference key and default that executeSearch reads, so a change
            // applies from the next search onward.
            MultiSelectListPreferenceDialog pref =
                    new MultiSelectListPreferenceDialog(this,
                            PREF_SEARCH_CATEGORIES,
                            SEARCH_CATEGORIES_DEFAULT,
                            R.string.pref_search_categories_title,
                            R.array.pref_search_categories_entries,
                            R.array.pref_search_categories_values);
            pref.show();
            result = true;
        }
        else if (item.getItemId() == R.id.menu_search_reset)
        {
            // Reset closes the cursors, empties the list and clears the text. With instant search
            // on, clearing the text also triggers an empty search through the text watcher.
            clearCursors();
            setListAdapter(null);
            ((EditText) SkinUtils.findViewById(this, R.id.search_edit_text))
                    .setText("");
            result = true;
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView <?> parent, View view, int position,
            long id)
    {
        SeparatedListAdapter m_Adapter =
                this.m_Adapter;
        try
        {
            if (m_Adapter != null)
            {
                Cursor cursor = (Cursor) m_Adapter.getItem(position);
                long selected_id = cursor.getLong(
                        cursor.getColumnIndex(AudioColumns._ID));
                String section = m_Adapter.getSection(position);

                // Song and filename rows go to the play or queue logic; all other sections
                // broadcast a view action carrying the row's id.
                if (section.equals(getString(R.string.song)) ||
                    section.equals(getString(R.string.filename)))
                {
                    handleOnSongItemClick(selected_id);
                }
                else
                {
                    Intent new_intent = new Intent();
                    if (section.equals(getString(R.string.album)))
                    {
                        new_intent.setAction("prirelor.gmmp.action.VIEW_ALBUM");
                        new_intent.putExtra(AudioColumns.ALBUM_ID, selected_id);
                    }
                    else if (section.equals(getString(R.string.artist)))
                    {
                        new_intent.setAction("prirelor.gmmp.action.VIEW_ARTIST");
                        new_intent.putExtra(AudioColumns.ARTIST_ID,
                                selected_id);
                    }
                    else if (section.equals(getString(R.string.albumartist)))
                    {
                        // Album-artist rows reuse the artist action but carry the id under their
                        // own extra key.
                        new_intent.setAction("prirelor.gmmp.action.VIEW_ARTIST");
                        new_intent.putExtra("albumartist_id",
                                selected_id);
                    }
                    hideKeyboard((EditText) findViewById(
                            R.id.search_edit_text));
                    sendBroadcast(new_intent);
                }
            }
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, ex);
        }
    }
    
    /**
     * Forwards results to the pending add-to-playlist helper. When the helper reports a result as
     * handled, it is dropped so that later results are not sent to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (m_AddToPlaylistHelper != null)
        {
            if (m_AddToPlaylistHelper.onActivityResult(this, requestCode,
                    resultCode, data)) 
            {
                m_AddToPlaylistHelper = null;
            }
        }
    }


    /**
     * Lets a pending add-to-playlist helper store its state in the outgoing bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        GMLog.d(TAG, "Saving instance state");

        if (m_AddToPlaylistHelper != null) 
        {
            m_AddToPlaylistHelper.onSaveInstanceState(outState);
        }
    }


    // ******* Private functions

    private void setupUI()
    {
        // Fast scrolling is turned on, and the list is registered for context menus, which drive
        // onCreateContextMenu and onContextItemSelected.
        ListView lv = getListView();
        lv.setFastScrollEnabled(true);
        lv.setOnItemClickListener(this);
        registerForContextMenu(lv);

        ImageButton search_button =
                (ImageButton) SkinUtils.findViewById(
                        this, R.id.search_search_button);
        ImageButton clear_button =
                (ImageButton) SkinUtils.findViewById(
                        this, R.id.search_clear_button);
        final EditText search_text =
                (EditText) SkinUtils.findViewById(
                        this, R.id.search_edit_text);

        // Explicit searches from the button or the keyboard pass liveSearch false, so results come
        // back ordered with a limit of 0; instant searches pass true.
        search_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(search_text);
                String search_string = search_text.getText().toString();
                executeSearch(search_string, false);
            }
        });

        clear_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting empty text fires afterTextChanged. With instant search on, that empty
                // search resets the adapter and leaves the list empty.
                search_text.setText("");
            }
        });

        search_text.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The preference is read on every change, so toggling instant search takes effect
                // without reopening the screen.
                if (PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext()).getBoolean(
                        PREF_SEARCH_INSTANT_ENABLED, true))
                {
                    String search_string = search_text.getText().toString();
                    executeSearch(search_string, true);
                }
            }
        });

        search_text.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event)
            {
                boolean result = false;
                // Only the done action starts a search; every other editor action is reported as
                // unhandled.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    hideKeyboard(search_text);
                    String search_string = search_text.getText().toString();
                    executeSearch(search_string, false);
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Any failure from the input method manager is logged and ignored, here and in showKeyboard.
     */
    private void hideKeyboard(EditText editText)
    {
        try
        {
            InputMethodManager mgr = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, ex);
        }
    }
    

    private void showKeyboard(EditText editText)
    {
        try
        {
            InputMethodManager mgr = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(editText, 0);
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, ex);
        }
    }
    

    /**
     * Reads the category flags from preferences on the calling thread, then queues one task. That
     * task resets the adapter, runs a text search for each enabled category and posts each result
     * as a section. Inside the task, m_Cursors and m_Adapter change only within runOnUiThread
     * runnables, posted in a fixed order: artist, album artist, album, song, filename. This order
     * holds whatever order the preference lists them in.
     */
    private void executeSearch(final String searchString,
            final boolean liveSearch)
    {
        // result limiting
        final int search_limit = Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext())
                .getString(PREF_SEARCH_INSTANT_RESULT_LIMIT, "5"));

        // categories
        String search_categories_str =
                PreferenceManager.getDefaultSharedPreferences(
                        this.getApplicationContext()).getString(
                        PREF_SEARCH_CATEGORIES, SEARCH_CATEGORIES_DEFAULT);
        // The limit preference is parsed before anything else, so a non-numeric stored value
        // throws before any search starts. Each flag below starts false and is set when its
        // category number appears in the stored list.
        boolean temp_artist = false;
        boolean temp_album = false;
        boolean temp_song = false;
        boolean temp_filename = false;
        boolean temp_albumartist = false;

        // A null parse result aborts the search and leaves the current results on screen.
        String[] cats =
                MultiSelectListPreference.parseStoredValue(search_categories_str);
        if (cats == null)
        {
            return;
        }

        for (String cat : cats)
        {
            // Each entry must parse as an integer. For example, entries 1, 3 and 4 turn on artist,
            // song and filename, and any number without a matching constant is ignored.
            int cat_num = Integer.parseInt(cat);
            if (cat_num == CATEGORY_ARTIST)
                temp_artist = true;
            else if (cat_num == CATEGORY_ALBUM)
                temp_album = true;
            else if (cat_num == CATEGORY_SONG)
                temp_song = true;
            else if (cat_num == CATEGORY_FILENAME)
                temp_filename = true;
            else if (cat_num == CATEGORY_ALBUMARTIST)
                temp_albumartist = true;
        }

        // make them final so I can use within the run method
        final boolean search_artist = temp_artist;
        final boolean search_album = temp_album;
        final boolean search_song = temp_song;
        final boolean search_filename = temp_filename;
        final boolean search_albumartist = temp_albumartist;

        m_TaskProcessor.clear();
        m_TaskProcessor.addTask(new Runnable()
        {
            @Override
            public void run()
            {
                // The first posted runnable closes the previous cursors and installs a fresh,
                // empty adapter; the section runnables posted after it add to this new adapter.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        clearCursors();
                        setListAdapter(null);
                        m_Adapter = new SeparatedListAdapter(
                                SkinManager.getInstance().getContext(), 
                                SkinUtils.getRemoteId(R.layout.search_list_header));
                    }
                });

                // An empty string stops here, so the list stays empty after the reset above.
                if (!searchString.equals(""))
                {
                    // Terms are split on single spaces and each one is wrapped in %, the SQL LIKE
                    // wildcard; "blue moon" becomes "%blue%" and "%moon%". Two spaces in a row
                    // produce an empty term, which becomes "%%".
                    final String[] search_strings = searchString.split(" ");
                    for (int i = 0; i < search_strings.length; i++)
                    {
                        search_strings[i] = "%" + search_strings[i] + "%";
                    }

                    // Explicit searches ask for ordering and pass 0 as the limit. Live searches
                    // are unordered and capped by search_limit, for example 5 rows per category
                    // with the default.
                    final boolean ordered = !liveSearch;
                    final int limit = (liveSearch == false) ? 0 : search_limit;
                    
                    if (search_artist)
                    {
                        // The query itself runs in the task; only the cursor handoff and the
                        // adapter work are posted to the UI thread.
                        final Cursor artist_cursor = m_MusicSource.textSearch(
                        		0, 
                        		search_strings, ordered, limit);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The cursor is recorded before it is used, so the next
                                // clearCursors closes it.
                                addCursor(artist_cursor);
                                MultiCursorAdapter adapter = 
                                	m_MusicSource.getArtistCursorAdapter(
                                		SearchActivity.this, artist_cursor);
                            	m_Adapter.addSection(
                                	getString(R.string.artist), adapter);
                            }
                        });
                    }

                    if (search_albumartist)
                    {
                        // Album-artist results use the artist adapter but sit under their own
                        // header, which later selects the album-artist branches in the click and
                        // context handlers.
                        final Cursor albumartist_cursor = 
                        	m_MusicSource.textSearch(
                        		6, 
                        		search_strings, ordered, limit);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                addCursor(albumartist_cursor);
                                MultiCursorAdapter adapter = 
                            		m_MusicSource.getArtistCursorAdapter(
                                		SearchActivity.this, albumartist_cursor);
                            	m_Adapter.addSection(
                    				getString(R.string.albumartist), adapter);
                            }
                        });
                    }

                    if (search_album)
                    {
                        final Cursor album_cursor =
                        	m_MusicSource.textSearch(
                        		1,
                                search_strings, ordered, limit);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                addCursor(album_cursor);
                                MultiCursorAdapter adapter = 
                            		m_MusicSource.getAlbumCursorAdapter(
                                		SearchActivity.this, album_cursor);
                        		m_Adapter.addSection(
                        				getString(R.string.album), adapter);
                            }
                        });
                    }

                    if (search_song)
                    {
                        // Song and filename searches both use the song adapter and differ only in
                        // their header. The click, rating and tag handlers treat both headers as
                        // single tracks.
                        final Cursor track_cursor =
                        	m_MusicSource.textSearch(
                        		3,
                                search_strings, ordered, limit);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                addCursor(track_cursor);
                                MultiCursorAdapter adapter = 
                            		m_MusicSource.getSongCursorAdapter(
                                		SearchActivity.this, track_cursor, false);
                        		m_Adapter.addSection(
                        				getString(R.string.song), adapter);
                            }
                        });
                    }

                    if (search_filename)
                    {
                        final Cursor track_cursor =
                        	m_MusicSource.textSearch(
                        		5,
                                search_strings, ordered, limit);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                addCursor(track_cursor);
                                MultiCursorAdapter adapter = 
                            		m_MusicSource.getSongCursorAdapter(
                                		SearchActivity.this, track_cursor, false);
                        		m_Adapter.addSection(
                        				getString(R.string.filename), adapter);
                            }
                        });
                    }

                    // Posted after every section runnable, so the list receives the adapter with
                    // all of its sections already added.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            setListAdapter(m_Adapter);
                        }
                    });
                }
            }
        });
    }

    private void addCursor(Cursor newCursor)
    {
        m_Cursors.add(newCursor);
    }


    /**
     * Closes every stored cursor and empties the list. It is called on the UI thread by the search
     * task, on reset and in onDestroy.
     */
    private void clearCursors()
    {
        for (Cursor the_cursor : m_Cursors)
            the_cursor.close();

        m_Cursors.clear();
    }
    

    /**
     * Loads the track for the row id, then picks an action from one of two preferences, depending
     * on whether the service is playing; both default to play. For example, while the service is
     * playing and that preference holds "3", the track is enqueued.
     */
    private void handleOnSongItemClick(long selectedId)
    {
        GMLog.d(TAG, "handleOnSongItemClick()");

        // look up the track
        ITrack new_track =
                m_MusicSource.getTrack(this, selectedId);
        // A missing track is logged, and nothing is sent to the service.
        if (new_track == null)
        {
            GMLog.e(TAG, "Cannot find valid uri for id = "
                    + selectedId);
            return;
        }

        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null)
        {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(this);

            String action;
            if (music_service.isPlaying())
            {
                action = prefs.getString(
                        PREF_SONG_ONSELECT_PLAYING, SONG_ONSELECT_PLAY);
            }
            else
            {
                action = prefs.getString(
                        PREF_SONG_ONSELECT, SONG_ONSELECT_PLAY);
            }

            if (action.equals(SONG_ONSELECT_PLAY))
            {
                // hand the song off to the music service, and navigate us
                // back to now playing

                music_service.play(new_track);
                // Returning to the now-playing screen after a play is opt-in, with a default of
                // false.
                if (PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("lib_return_to_now_playing", false))
                {
                    ViewUtil.navigateToActivity(this, 
                            NowPlayingActivity.class);
                }
            }
            else if (action.equals(SONG_ONSELECT_PLAY_NEXT))
            {
                music_service.playNext(new_track);
            }
            else if (action.equals(SONG_ONSELECT_ENQUEUE))
            {
            	music_service.enqueue(new_track);
            }
            else
            {
                GMLog.e(TAG,
                        "Invalid preference for SONG_ONSELECT, doing nothing");
            }
        }
        else
        {
            GMLog.w(TAG, "MusicService not found");
        }
    }
    
    /**
     * Plays every track behind the row. For shuffle, a temporary shuffle mode is set on the
     * service before the list is handed over; after play, the mode is set to 0 through the action
     * helper and the playlist is randomized.
     */
    public void onContextMenuPlay(long selectedId, String section,
            boolean shuffle)
    {
        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null)
        {
            if (shuffle) 
            {
                music_service.setShuffleModeTemp(1);
            }
            ArrayList<ITrack> track_list =
                    getTrackListFromContextMenuSelection(selectedId, section);
            music_service.play(track_list);

            if (shuffle)
            {
                MusicServiceActionHelper.setShuffleMode(
                        this, 0);
                music_service.randomizePlaylist();
            }

            if (PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("lib_return_to_now_playing", false))
            {
                ViewUtil.navigateToActivity(this, 
                        NowPlayingActivity.class);
            }
        }
    }
    

    /**
     * Hands the row's tracks to playNext; nothing happens while the service is not connected.
     */
    public void onContextEnqueueFirst(long selectedId, String section)
    {
        if (m_MusicServiceConnection.get() != null)
        {
            ArrayList<ITrack> track_list =
                    getTrackListFromContextMenuSelection(selectedId, section);
            m_MusicServiceConnection.get().playNext(track_list);
        }
    }


    /**
     * Appends the row's tracks to the queue with enqueue, under the same connection check.
     */
    public void onContextEnqueueLast(long selectedId, String section)
    {
        if (m_MusicServiceConnection.get() != null)
        {
            ArrayList<ITrack> track_list =
                    getTrackListFromContextMenuSelection(selectedId, section);
            m_MusicServiceConnection.get().enqueue(track_list);
        }
    }


    /**
     * Album rows, artist and album-artist rows, and song or filename rows each get their own
     * editor_type value, with song and filename sharing one. Every section puts the row id in
     * item_id. The editor starts only while the service is connected.
     */
    public void onContextTagEditor(long selectedId, String section)
    {
        if (m_MusicServiceConnection.get() != null)
        {
            Intent editor_intent = new Intent(getApplicationContext(),
                    TagEditorActivity.class);

            if (section.equals(getString(R.string.album)))
            {
                editor_intent.putExtra("editor_type", 2);
            }
            else if (section.equals(getString(R.string.artist)) ||
                    section.equals(getString(R.string.albumartist)))
            {
                editor_intent.putExtra("editor_type", 1);
            }
            else if (section.equals(getString(R.string.song)))
            {
                editor_intent.putExtra("editor_type", 3);
            }
            else if (section.equals(getString(R.string.filename)))
            {
                editor_intent.putExtra("editor_type", 3);
            }

            editor_intent.putExtra("item_id", selectedId);
            
            startActivity(editor_intent);
        }
    }

    /**
     * Only song and filename rows get the dialog. The current rating is read synchronously and
     * used to seed the bar.
     */
    private void onContextRating(long selectedId, String section)
    {
        if (m_MusicServiceConnection.get() != null &&
            (section.equals(getString(R.string.song)) ||
             section.equals(getString(R.string.filename))))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View rating_dialog_layout = SkinUtils.inflateLayout(
                    R.layout.rating_dialog_layout, null, false);
            final RatingBar rating_bar =
                    (RatingBar) SkinUtils.findViewById(rating_dialog_layout, R.id.rating_bar);
            final long id = selectedId;

            float rating = m_MusicSource.getSongRating(id);
            rating_bar.setRating(rating);

            builder.setView(rating_dialog_layout);

            builder.setTitle(getString(R.string.rating));
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // On OK, the new rating is written on a separate thread through a
                            // GMMLIngest instance that is closed after this single write.
                            final float rating = rating_bar.getRating();
                            Runnable task = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    GMMLIngest ingest = new GMMLIngest(SearchActivity.this);
                                    ingest.setTrackRating(id, rating);
                                    ingest.close();
                                }
                            };
                            new Thread(task).start();
                        }
                    });
            // Cancel does nothing beyond letting the dialog close.
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });

            builder.create().show();
        }
    }


    /**
     * Keeps the created helper in a field so onActivityResult and onSaveInstanceState can reach
     * it. The bundle carries the row id and section under the atp keys.
     */
    protected void onContextAddToPlaylist(long selectedId, String section)
    {
        if (m_MusicServiceConnection.get() != null)
        {
            ArrayList<ITrack> track_list =
                    getTrackListFromContextMenuSelection(selectedId, section);
            Bundle bundle = new Bundle(); 
            bundle.putLong(BUNDLE_EXTRA_ATP_ID, selectedId);
            bundle.putString(BUNDLE_EXTRA_ATP_SECTION, section);
            m_AddToPlaylistHelper = new AddToPlaylistHelper(
                    this, track_list, bundle, true);
        }
    }


    /**
     * Maps the section title to the matching track-list query: by album id, by artist id, by
     * album-artist id (the same artist query with its flag set to true), or by a single song id.
     * Returns null for any other section title.
     */
    public ArrayList<ITrack> getTrackListFromContextMenuSelection(
            long selectedId, String section)
    {
        ArrayList<ITrack> track_list = null;
        // if 'album' is selected in the header
        if (section.equals(getString(R.string.album)))
        {
            track_list = m_MusicSource.getTrackListFromAlbumSelection(this, 
                    selectedId);
        }
        // if 'artist' is selected in the header
        else if (section.equals(getString(R.string.artist)))
        {
        	track_list = m_MusicSource.getTrackListFromArtistSelection(this, 
                    selectedId, false);
        }
        else if (section.equals(getString(R.string.albumartist)))
        {
        	track_list = m_MusicSource.getTrackListFromArtistSelection( 
                    this, selectedId, true);
        }
        else if (section.equals(getString(R.string.song)) ||
                 section.equals(getString(R.string.filename)))
        {
        	track_list = m_MusicSource.getTrackListFromSongSelection( 
                    this, selectedId);
        }

        return track_list;
    }
}
