/*
 * Shows the smart playlists stored as .spl files under gmmp/smart on external storage, and lets
 * the user open one to see, play, queue, tag-edit, delete or add to playlists the songs its query
 * matches. The list has two levels, tracked by m_Level. The top level shows a SmartPlaylistAdapter
 * built by refresh(). The song level shows a SeparatedListAdapter with a one-row "all songs"
 * header section above a cursor adapter over m_Cursor, which comes from the opened playlist's
 * query. Clicks and context-menu actions read the current level to decide whether a position means
 * a playlist file, the header or a song row, and playback is skipped when the bound MusicService
 * is not available. The level, scroll positions, the opened playlist file and any pending
 * add-to-playlist flow go into the instance state bundle and are rebuilt on restore.
 */
package prirelor.gmmp.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import prirelor.gmmp.GMListActivity;
import prirelor.gmmp.GMOptionsMenuHandler;
import prirelor.gmmp.ListViewState;
import prirelor.gmmp.MusicServiceActionHelper;
import prirelor.gmmp.R;
import prirelor.gmmp.adapters.MultiCursorAdapter;
import prirelor.gmmp.adapters.SeparatedListAdapter;
import prirelor.gmmp.adapters.SmartPlaylistAdapter;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ingest.GMMLIngest;
import prirelor.gmmp.data.playlist.AddToPlaylistHelper;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.data.playlist.SmartRule;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.FileComparator;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.GenFileFilter;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.ViewUtil;
import prirelor.gmmp.views.ProgressBarTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class SmartActivity extends ListActivity implements AdapterView.OnItemClickListener, GMOptionsMenuHandler, GMListActivity {
   /**
    * Bundle key for the list position that an add-to-playlist action started from; the value -99
    * marks the song-level header, meaning all tracks of the opened playlist.
    */
   public static final String BUNDLE_EXTRA_ATP_INDEX = "atp_index";

   private static final String TAG = "SmartActivity";
   /**
    * These are both the values of m_Level and the indexes into m_ViewStates, so only 0 and 1 are
    * valid levels.
    */
   private static final int LEVEL_TOP = 0;
   private static final int LEVEL_SONG = 1;
   private static final String SECTION_HEADER = "Header";
   private static final String SECTION_CONTENT = "Content";
   /**
    * Saved-state keys; the index and top keys get the level number appended, for example
    * listviewstate_index1 for the song level.
    */
   private static final String STATE_LEVEL = "listviewstate_level";
   private static final String STATE_SAVE_INDEX = "listviewstate_index";
   private static final String STATE_SAVE_TOP = "listviewstate_top";
   private static final String STATE_FILENAME = "state_smart_filename";
   /**
    * Preference flag that initDefaults sets once it has checked or written both default playlist
    * files without an exception.
    */
   private static final String PREF_SMART_DEFAULTS = "smart_default_created";
   protected IMusicSource m_MusicSource;

   /**
    * Preference holding the default sort order as a string. The values below are also the 1-based
    * positions chosen in the sort dialog, so Integer.toString(m_SortSelection) can be compared
    * against them directly.
    */
   private static final String PREF_LIST_SORT = "smart_list_sort";
   private static final String LIST_SORT_NAME_ASC = "1";
   private static final String LIST_SORT_NAME_DESC = "2";
   private static final String LIST_SORT_DATE_ASC = "3";
   private static final String LIST_SORT_DATE_DESC = "4";
   private static final String LIST_SORT_FILENAME_ASC = "5";
   private static final String LIST_SORT_FILENAME_DESC = "6";

   /**
    * Current depth: LEVEL_TOP while the playlist files are listed, LEVEL_SONG after one has been
    * opened.
    */
   private int m_Level;
   /**
    * One saved scroll position per level; a slot stays null until saveViewState or
    * onRestoreInstanceState fills it.
    */
   private ListViewState[] m_ViewStates;
   private MusicServiceConnection m_MusicServiceConnection;
   /**
    * The opened playlist. It is set when a playlist is opened or restored and cleared on back and
    * on destroy, and its query is re-run for header actions.
    */
   private SmartPlaylistFile m_SelectedItem;
   private MultiCursorAdapter m_MultiCursorAdapter;
   /**
    * Song cursor of the opened playlist. A new one is created each time a playlist is opened, and
    * it is closed when going back or on destroy.
    */
   private Cursor m_Cursor;
   private SmartPlaylistAdapter m_RootAdapter;
   /**
    * Scroll position captured before focus is cleared; null when the list was at its very start,
    * so there is nothing to restore.
    */
   private ListViewState m_HackSavedViewState;
   private AddToPlaylistHelper m_AddToPlaylistHelper;

   /**
    * Sort picked in the dialog for this activity instance, 1-based; -1 means the stored preference
    * is used. The choice is not written back to preferences here.
    */
   private int m_SortSelection = -1;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Registered first, because the skinned layout inflation and the adapters built below get
      // their context from SkinManager.
      SkinManager.getInstance().registerContext(this);

      super.onCreate(savedInstanceState);

      m_MusicServiceConnection = new MusicServiceConnection(getApplicationContext());
      m_MusicSource = DataManager.getInstance().getMusicSource();

      View v = SkinUtils.inflateLayout(R.layout.smart_playlists_layout, null, false);
      setContentView(v);
      BackgroundManager.getInstance().setBackground(v);

      ListView lv = getListView();
      registerForContextMenu(lv);
      lv.setFastScrollEnabled(true);
      lv.setOnItemClickListener(this);

      // The default playlist files are written before refresh() scans the folder, so they already
      // appear on the first launch.
      initDefaults();
      m_Level = LEVEL_TOP;
      refresh();

      // onSaveInstanceState and onRestoreInstanceState index into this array by level; refresh()
      // above does not use it.
      m_ViewStates = new ListViewState[2];
   }

   @Override
   protected void onStart() {
      super.onStart();
      // The service is bound only while the activity is started, so callers check
      // m_MusicServiceConnection.get() for null before playing.
      m_MusicServiceConnection.bindTo();
   }

   @Override
   protected void onStop() {
      super.onStop();
      m_MusicServiceConnection.unbindFrom();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      m_MusicServiceConnection.destroy();
      m_RootAdapter = null;

      if (m_MultiCursorAdapter != null) m_MultiCursorAdapter.destroy();
      if (m_Cursor != null) m_Cursor.close();
      m_MultiCursorAdapter = null;
      m_Cursor = null;

      m_SelectedItem = null;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean result = false;

      // Back key goes up one level
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (m_Level > LEVEL_TOP)) {
         // The song level's adapter and cursor are released before going back, because opening a
         // playlist always creates fresh ones.
         if (m_MultiCursorAdapter != null) m_MultiCursorAdapter.destroy();
         if (m_Cursor != null) m_Cursor.close();
         m_MultiCursorAdapter = null;
         m_Cursor = null;

         // With only two levels, this always returns to LEVEL_TOP, whose adapter is still held in
         // m_RootAdapter.
         m_Level--;
         setListAdapter(m_RootAdapter);
         m_SelectedItem = null;
         result = true;
      }

      // False at the top level, so this method does not handle the back key there.
      return result;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // New and sort only apply to the playlist list; refresh is offered at both levels.
      if (m_Level == LEVEL_TOP) {
         menu.addSubMenu(0, R.id.menu_playlist_new, 0, R.string.new_str);
         menu.addSubMenu(0, R.id.menu_lib_sort, 0, R.string.sort);
      }
      menu.addSubMenu(0, R.id.menu_lib_refresh, 0, R.string.refresh);

      return true;
   }

   @Override
   public void onPreClearFocus() {
      // Saves the scroll position before focus is cleared. An index and top of 0 mean the list is
      // at its start, so the state is dropped and onPostClearFocus restores nothing.
      m_HackSavedViewState = new ListViewState(getListView());
      if (m_HackSavedViewState.getIndex() == 0 && m_HackSavedViewState.getTop() == 0) m_HackSavedViewState = null;
   }

   @Override
   public void onPostClearFocus() {
      if (m_HackSavedViewState != null) m_HackSavedViewState.restore(getListView());
   }

   @Override
   public boolean onGMOptionsItemSelected(MenuItem menuItem) {
      // True for the three items handled here; any other id returns false so the caller can handle
      // it.
      boolean result = true;
      int id = menuItem.getItemId();

      if (id == R.id.menu_lib_refresh) {
         refresh();
      } else if (id == R.id.menu_playlist_new) {
         // Request code 100 is shared with the context-menu edit action; onActivityResult rescans
         // the folder when that activity returns RESULT_OK.
         Intent editor_intent = new Intent(getApplicationContext(), FennoNiaActivity.class);
         startActivityForResult(editor_intent, 100);
      } else if (id == R.id.menu_lib_sort) {
         // The checked entry is m_SortSelection minus one, or the first entry while it is still
         // -1. Picking the third entry gives which = 2, which stores 3, which sortAdapter turns
         // into "3" and so LIST_SORT_DATE_ASC.
         AlertDialog dialog = new AlertDialog.Builder(this)
               .setTitle(R.string.pref_browser_sort_title)
               .setSingleChoiceItems(
                     R.array.pref_smart_sort_entries,
                     Math.max(m_SortSelection - 1, 0),
                     new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           m_SortSelection = which + 1;
                           // The sort item is only added at the top level, where refresh() has
                           // already set m_RootAdapter.
                           if (m_RootAdapter != null) {
                              sortAdapter(m_RootAdapter);
                              m_RootAdapter.notifyDataSetChanged();
                           } else {
                              GMLog.e(TAG, "Adapter is null. This shouldnt be possible");
                           }
                           dialog.dismiss();
                        }
                     }
               ).create();

         dialog.show();
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Set only when a playlist is opened; it replaces the list adapter after the branches.
      SeparatedListAdapter new_adapter = null;

      if (m_Level == LEVEL_TOP) {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

         // With play-on-select enabled, a tap plays the whole playlist instead of opening it.
         // Without a connected service the tap does nothing.
         if (prefs.getBoolean("playlists_play_on_select", false)) {
            MusicService music_service = m_MusicServiceConnection.get();
            if (music_service != null) {
               SmartPlaylistFile spf = (SmartPlaylistFile) getListAdapter().getItem(position);
               // Runs the playlist's stored query with its parameters to build the track list
               // handed to the service.
               ArrayList<ITrack> tracks = m_MusicSource.getTrackListFromQuery(this, 0, spf.getQuery(), spf.getQueryParams(this));
               music_service.play(tracks);

               Toast.makeText(getApplicationContext(), String.format(getString(R.string.playing_toast), spf.getName()), Toast.LENGTH_SHORT).show();

               if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lib_return_to_now_playing", false)) {
                  ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
               }
            }
         } else {
            // Builds the song level: a header section with a single "all songs" row, then the
            // query results. The cursor is kept in m_Cursor so refresh() can requery it and back
            // or destroy can close it.
            m_SelectedItem = (SmartPlaylistFile) getListAdapter().getItem(position);

            ArrayAdapter<String> header_adapter = new ArrayAdapter<String>(
                  SkinManager.getInstance().getContext(), SkinUtils.getRemoteId(R.layout.header_list_item));
            header_adapter.add(getString(R.string.all_songs));

            m_Cursor = m_MusicSource.getCustomCursor(this, m_SelectedItem.getQuery(), m_SelectedItem.getQueryParams(this));
            new_adapter = new SeparatedListAdapter(SkinManager.getInstance().getContext());
            new_adapter.addSection(SECTION_HEADER, header_adapter);
            new_adapter.addSection(SECTION_CONTENT, m_MusicSource.getSongCursorAdapter(this, m_Cursor, false));

            // The level only moves down here, in the branch that builds the song list.
            m_Level++;
         }
      } else if (m_Level == LEVEL_SONG) {
         SeparatedListAdapter sep_adapter = (SeparatedListAdapter) getListAdapter();

         // The header row plays every track of the opened playlist, found by running its query
         // again.
         if (sep_adapter.getSection(position) == SECTION_HEADER) {
            MusicService music_service = m_MusicServiceConnection.get();
            if (music_service != null) {
               ArrayList<ITrack> tracks = m_MusicSource.getTrackListFromQuery(this, 0, m_SelectedItem.getQuery(), m_SelectedItem.getQueryParams(this));
               music_service.play(tracks);

               if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lib_return_to_now_playing", false)) {
                  ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
               }
            }
         } else {
            // The title is read from the tapped row, using the column
            // name as translated by the music source.
            Cursor cursor = (Cursor) sep_adapter.getItem(position);
            String title = cursor.getString(cursor.getColumnIndex(m_MusicSource.translateField("track_name")));
            // The row id from the click is used as the track id, and m_Cursor is passed along as
            // the selection cursor.
            handleOnSongItemClick(title, id, sep_adapter.getPosition(position), m_Cursor);
         }
      }

      // Only opening a playlist swaps adapters; playback taps keep the current list.
      if (new_adapter != null)
         setListAdapter(new_adapter);
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.contextmenu_smart, menu);

      // Edit applies to playlist files and tag editing applies to songs, so each level hides the
      // other level's item.
      if (m_Level == LEVEL_TOP) {
         MenuItem menu_item = menu.findItem(R.id.contextmenu_tag_editor);
         menu_item.setVisible(false);
      } else {
         MenuItem menu_item = menu.findItem(R.id.contextmenu_edit);
         menu_item.setVisible(false);

         // Hide tag editor and delete for header
         AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

         // The header stands for the whole playlist, so there is no single song to tag or delete.
         if (((SeparatedListAdapter) getListAdapter()).getSection(info.position) == SECTION_HEADER) {
            menu.findItem(R.id.contextmenu_tag_editor).setVisible(false);
            menu.findItem(R.id.contextmenu_delete).setVisible(false);
         }
      }
   }

   @Override
   public boolean onContextItemSelected(MenuItem menuItem) {
      GMLog.v(TAG, "onContextItemSelected()");

      // Every action needs the service; without it, the call falls through to the superclass.
      MusicService music_service = m_MusicServiceConnection.get();
      if (music_service != null) {
         AdapterView.AdapterContextMenuInfo info
               = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
         int position = info.position;
         boolean return_on_play = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lib_return_to_now_playing", false);

         int item_id = menuItem.getItemId();
         ArrayList<ITrack> trackList = null;

         if (m_Level == LEVEL_TOP) {
            // Edit and delete return right away. The other items fall through so the playlist's
            // track list can be built for the shared switch below.
            if (item_id == R.id.contextmenu_edit) {
               // Edit smart playlist
               SmartPlaylistFile spl_file = (SmartPlaylistFile) getListAdapter().getItem(position);
               Intent editor_intent = new Intent(getApplicationContext(), FennoNiaActivity.class);
               // Passing the file path opens an existing playlist; the new-playlist menu item
               // starts the same activity without this extra.
               editor_intent.putExtra("spl_filename", spl_file.getFile().toString());
               startActivityForResult(editor_intent, 100);
               return true;
            } else if (item_id == R.id.contextmenu_delete) {
               final SmartPlaylistFile spl_file = (SmartPlaylistFile) getListAdapter().getItem(position);

               // ProgressBarTask runs the deletion while showing a message. refresh() is posted to
               // the UI thread because it replaces the list adapter.
               Runnable task = new Runnable() {
                  public void run() {
                     spl_file.delete();

                     SmartActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                           refresh();
                        }
                     });
                  }
               };

               ProgressBarTask progress_bar = new ProgressBarTask(this, task);
               progress_bar.setMessage(getString(R.string.deleting));
               progress_bar.start();

               return true;
            }

            // Get tracks
            SmartPlaylistFile item = (SmartPlaylistFile) getListAdapter().getItem(position);
            trackList = m_MusicSource.getTrackListFromQuery(this, 0, item.getQuery(), item.getQueryParams(this));
         } else if (m_Level == LEVEL_SONG) {
            if (item_id == R.id.contextmenu_tag_editor) {
               // Uses the adapter's row id of the long-pressed song as the tag editor's item_id.
               long id = ((SeparatedListAdapter) getListAdapter()).getItemId(position);

               Intent editor_intent = new Intent(getApplicationContext(), TagEditorActivity.class);
               editor_intent.putExtra("editor_type", 3);
               editor_intent.putExtra("item_id", id);
               startActivity(editor_intent);

               return true;
            }

            if (((SeparatedListAdapter) getListAdapter()).getSection(info.position) == SECTION_HEADER) {
               // this is the header, get all tracks
               trackList = m_MusicSource.getTrackListFromQuery(this, 0, m_SelectedItem.getQuery(), m_SelectedItem.getQueryParams(this));

               // overwrite position with a bogus value; position is only
               // needed for BUNDLE_EXTRA_ATP_INDEX
               position = -99;
            } else {
               // For a song row, the adapter item is the cursor for that row, and the source
               // builds the track list from it.
               trackList = m_MusicSource.getTrackListFromSongSelection(this, (Cursor) getListAdapter().getItem(position));
            }

            // Delete is checked after the track list is built, so onContextDelete receives the
            // tracks of the chosen row.
            if (item_id == R.id.contextmenu_delete) {
               onContextDelete(trackList);
               return true;
            }
         }

         // Shared by both levels: play, play next, enqueue last, or start the add-to-playlist
         // flow. Any other id falls through to the superclass.
         if (trackList != null) {
            switch (item_id) {
               case R.id.contextmenu_play:
                  music_service.play(trackList);
                  if (return_on_play) ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
                  return true;
               case R.id.contextmenu_enqueue_first:
                  music_service.playNext(trackList);
                  return true;
               case R.id.contextmenu_enqueue_last:
                  music_service.enqueue(trackList);
                  return true;
               case R.id.contextmenu_add_to_playlist:
                  Bundle bundle = new Bundle();
                  // The position is kept in the helper's bundle. On restore, the index read from
                  // the atp_bundle entry is used the same way to rebuild the track list.
                  bundle.putInt(BUNDLE_EXTRA_ATP_INDEX, position);
                  m_AddToPlaylistHelper = new AddToPlaylistHelper(this, trackList, bundle, true);
                  return true;
            }
         }
      }

      return super.onContextItemSelected(menuItem);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);

      boolean consumed = false;

      // A pending add-to-playlist helper gets the result first and is dropped once it reports the
      // result as consumed.
      if (m_AddToPlaylistHelper != null) {
         consumed = m_AddToPlaylistHelper.onActivityResult(this, requestCode, resultCode, intent);
         if (consumed) m_AddToPlaylistHelper = null;
      }

      // Code 100 comes from FennoNiaActivity, started for new or edit; the folder is rescanned
      // only on RESULT_OK.
      if (!consumed && requestCode == 100) {
         if (resultCode == RESULT_OK) refresh();
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);

      try {
         // restore our expansion state
         m_Level = savedInstanceState.getInt(STATE_LEVEL, LEVEL_TOP);
         for (int i = 0; i < m_ViewStates.length; i++) {
            int index = savedInstanceState.getInt(STATE_SAVE_INDEX + i, 0);
            int top = savedInstanceState.getInt(STATE_SAVE_TOP + i, 0);
            // 0/0 is also what is read when nothing was saved for a level, so that case leaves the
            // slot null.
            if (index != 0 || top != 0) m_ViewStates[i] = new ListViewState(index, top);
         }

         String filename = savedInstanceState.getString(STATE_FILENAME);
         // A saved filename means the song level was showing. The playlist is reloaded from disk
         // and the song list is rebuilt the same way as in onItemClick.
         if (filename != null) {
            m_SelectedItem = new SmartPlaylistFile();
            m_SelectedItem.load(new File(filename));

            ArrayAdapter<String> header_adapter = new ArrayAdapter<String>(
                  SkinManager.getInstance().getContext(), SkinUtils.getRemoteId(R.layout.header_list_item));
            header_adapter.add(getString(R.string.all_songs));

            m_Cursor = m_MusicSource.getCustomCursor(this, m_SelectedItem.getQuery(), m_SelectedItem.getQueryParams(this));
            SeparatedListAdapter new_adapter = new SeparatedListAdapter(SkinManager.getInstance().getContext());
            new_adapter.addSection(SECTION_HEADER, header_adapter);
            new_adapter.addSection(SECTION_CONTENT, m_MusicSource.getSongCursorAdapter(this, m_Cursor, false));
            setListAdapter(new_adapter);
         }

         // Runs after the adapter is set, so the scroll position applies to the rebuilt list.
         restoreViewState(m_Level);

         Bundle atp_bundle = savedInstanceState.getBundle("atp_bundle");
         if (atp_bundle != null) {
            ArrayList<ITrack> atp_tracks = null;
            int atp_index = atp_bundle.getInt(BUNDLE_EXTRA_ATP_INDEX);

            // The saved index picks the source of the tracks. -99 means the header, which gives
            // all tracks of the opened playlist. With no opened playlist it is a row of the top
            // list; otherwise it is a song row of the rebuilt list.
            if (atp_index == -99 && m_SelectedItem != null) {
               // header selection for song
               atp_tracks = m_MusicSource.getTrackListFromQuery(this, 0, m_SelectedItem.getQuery(), m_SelectedItem.getQueryParams(this));
            } else if (m_SelectedItem == null) {
               // top-level smartplaylist selection
               SmartPlaylistFile spf = (SmartPlaylistFile) getListAdapter().getItem(atp_index);
               atp_tracks = m_MusicSource.getTrackListFromQuery(this, 0, spf.getQuery(), spf.getQueryParams(this));
            } else {
               // file selection for song
               Cursor cursor = (Cursor) getListAdapter().getItem(atp_index);
               if (cursor != null) atp_tracks = m_MusicSource.getTrackListFromSongSelection(this, cursor);
            }

            if (atp_tracks != null) {
               m_AddToPlaylistHelper = new AddToPlaylistHelper(this, atp_tracks, atp_bundle, false);
            }
         }
      } catch (Exception ex) {
         // Any failure is logged, and the rest of the restore is skipped, keeping whatever was set
         // before the exception.
         GMLog.e(TAG, ex);
      }
   }

   @Override
   protected void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);

      if (m_ViewStates != null) {
         // save scroll state
         saveViewState(m_Level);

         // save our expansion state
         savedInstanceState.putInt(STATE_LEVEL, m_Level);
         // Only slots that hold a state are written; on restore, missing keys read as 0/0 and
         // leave those slots null.
         for (int i = 0; i < m_ViewStates.length; i++) {
            ListViewState state = m_ViewStates[i];
            if (state != null) {
               savedInstanceState.putInt(STATE_SAVE_INDEX + i, state.getIndex());
               savedInstanceState.putInt(STATE_SAVE_TOP + i, state.getTop());
            }
         }

         // The absolute path is enough to reload the playlist and rerun its query on restore.
         if (m_SelectedItem != null) {
            String filename = m_SelectedItem.getFile().getAbsolutePath();
            savedInstanceState.putString(STATE_FILENAME, filename);
         }
      }

      // Lets a pending add-to-playlist helper store its own state in the same bundle.
      if (m_AddToPlaylistHelper != null)
         m_AddToPlaylistHelper.onSaveInstanceState(savedInstanceState);
   }

   private void handleOnSongItemClick(String title, long id, int position, Cursor selectionCursor) {
      GMLog.d(TAG, "handleOnSongItemClick()");

      // Looks up the clicked row id as a track; if none is found, the click is only logged.
      ITrack new_track = m_MusicSource.getTrack(this, id);
      if (new_track == null) {
         GMLog.e(TAG, "Cannot find valid uri for id = " + id);
      } else {
         MusicService music_service = m_MusicServiceConnection.get();
         if (music_service != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String action;

            // Separate preferences apply while playing and while stopped, and both default to "1".
            // "1" plays now with a toast and may jump to now playing, "2" plays next, "3" enqueues
            // at the end, and any other value is logged and ignored.
            if (music_service.isPlaying()) {
               action = prefs.getString("lib_song_onselect_playing", "1");
            } else {
               action = prefs.getString("lib_song_onselect", "1");
            }

            if (action.equals("1")) {
               music_service.play(new_track);
               Toast.makeText(getApplicationContext(), String.format(getString(R.string.playing_toast), title), Toast.LENGTH_SHORT).show();

               if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lib_return_to_now_playing", false)) {
                  ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
               }
            } else if (action.equals("2")) {
               music_service.playNext(new_track);
            } else if (action.equals("3")) {
               music_service.enqueue(new_track);
            } else {
               GMLog.e(TAG, "Invalid preference for SONG_ONSELECT, doing nothing");
            }
         } else {
            GMLog.w(TAG, "MusicService not found");
         }
      }
   }

   private void onContextDelete(final ArrayList<ITrack> trackList) {
      // Returns before any dialog is shown when the service is not connected.
      if (m_MusicServiceConnection.get() == null) {
         return;
      }

      // The dialog and failure text are read from m_Cursor's current row, using the column name
      // the source gives for track_name.
      final String description = m_Cursor.getString(m_Cursor.getColumnIndex(m_MusicSource.translateField("track_name")));

      // When this preference is set, the tracks are deleted at once; otherwise a yes/no dialog
      // asks first, and no only closes it.
      boolean no_confirm = PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean("browser_delete_without_confirmation", false);

      if (no_confirm) {
         deleteTrackList(trackList, description);
      } else {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(getString(R.string.delete));
         builder.setMessage(getString(R.string.delete) + ": " + description);
         builder.setPositiveButton(getString(R.string.comp_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
               deleteTrackList(trackList, description);
            }
         });
         builder.setNegativeButton(getString(R.string.comp_no), null);
         AlertDialog alert = builder.create();
         alert.show();
      }
   }

   private void deleteTrackList(final ArrayList<ITrack> trackList, final String description) {
      Runnable task = new Runnable() {
         @Override
         public void run() {
            // Runs inside ProgressBarTask; both success and failure are reported back on the UI
            // thread.
            if (MusicServiceActionHelper.deleteTrackList(m_MusicServiceConnection.get(), trackList)) {
               // Dead-link cleanup runs unless the preference is turned off, and the GMMLIngest
               // instance is closed right after use.
               if (PreferenceManager.getDefaultSharedPreferences(SmartActivity.this)
                     .getBoolean("browser_clean_after_delete", true)) {
                  GMMLIngest ingest = new GMMLIngest(getApplicationContext());
                  ingest.removeDeadLinks();
                  ingest.close();
               }

               SmartActivity.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     // The cursor is requeried only when the song cursor exists.
                     if (m_Cursor != null) {
                        // Requeries the song cursor and notifies the adapter so the deleted songs
                        // leave the list; this is skipped when no song cursor is open.
                        m_Cursor.requery();
                        ((SeparatedListAdapter) getListAdapter()).notifyDataSetChanged();
                     }
                  }
               });
            } else {
               // The message is built once, so the toast shows the same text that is logged.
               final String result = getString(R.string.failed_to_delete) + ": " + description;
               GMLog.e(TAG, result);

               SmartActivity.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     Toast toast = Toast.makeText(SmartActivity.this, result, Toast.LENGTH_SHORT);
                     toast.show();
                  }
               });
            }
         }
      };

      ProgressBarTask progress_bar = new ProgressBarTask(this, task);
      progress_bar.setMessage(getString(R.string.deleting));
      progress_bar.start();
   }

   /**
    * At the top level, rescans the folder and builds, sorts and sets a new root adapter. At the
    * song level, requeries the open cursor so changes show up in the current list.
    */
   private void refresh() {
      if (m_Level == LEVEL_TOP) {
         ArrayList<SmartPlaylistFile> items = new ArrayList<SmartPlaylistFile>();

         String storage_path = Environment.getExternalStorageDirectory().getPath() + "/gmmp/smart/";
         // listFiles returns null when the folder is missing or cannot be read, and that case
         // gives an empty list instead of an error.
         File[] smart_playlist_files = new File(storage_path).listFiles(new GenFileFilter(new String[]{"spl"}));

         if (smart_playlist_files != null) {
            for (File spl_file : smart_playlist_files) {
               SmartPlaylistFile spl = new SmartPlaylistFile();
               spl.load(spl_file);
               items.add(spl);
            }
         }

         m_RootAdapter = new SmartPlaylistAdapter(this, items);

         sortAdapter(m_RootAdapter);

         setListAdapter(m_RootAdapter);
      } else {
         if (m_SelectedItem != null) {
            m_Cursor.requery();

            SeparatedListAdapter sl_adapter = (SeparatedListAdapter) getListAdapter();
            sl_adapter.notifyDataSetChanged();
         } else {
            GMLog.e(TAG, "No selected item");
         }
      }
   }

   /**
    * level must be LEVEL_TOP or LEVEL_SONG, the two slots of m_ViewStates.
    */
   protected void saveViewState(int level) {
      m_ViewStates[level] = new ListViewState(getListView());
   }

   protected void restoreViewState(int level) {
      ListViewState view_state = m_ViewStates[level];
      if (view_state != null) {
         view_state.restore(getListView());
      }
   }

   private void initDefaults() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

      // Runs once per install. The flag is committed only after both files are checked, so an
      // exception leaves it unset and the next launch tries again. Existing files are never
      // overwritten.
      if (!prefs.getBoolean(PREF_SMART_DEFAULTS, false)) {
         try {
            // Names come from string resources with invalid characters removed, so they can serve
            // as file names.
            String recently_played_str = StringUtil.removeInvalidChars(getString(R.string.recently_played));
            String recently_added_str = StringUtil.removeInvalidChars(getString(R.string.recently_added));

            String storage_path = Environment.getExternalStorageDirectory().getPath() + "/gmmp/smart/";
            File recently_played = new File(storage_path, recently_played_str + ".spl");

            if (!recently_played.exists()) {
               ArrayList<SmartRule> rules = new ArrayList<SmartRule>();
               rules.add(new SmartRule(11, 2, "14", 3));

               SmartPlaylistFile spl = new SmartPlaylistFile(recently_played_str,
                     12, false, 0, true, rules);
               spl.save(recently_played);
            }

            File recently_added = new File(storage_path, recently_added_str + ".spl");
            if (!recently_added.exists()) {
               ArrayList<SmartRule> rules = new ArrayList<SmartRule>();
               rules.add(new SmartRule(10, 2, "14", 3));

               SmartPlaylistFile spl = new SmartPlaylistFile(recently_added_str,
                     11, false, 0, true, rules);
               spl.save(recently_added);
            }

            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(PREF_SMART_DEFAULTS, true);
            edit.commit();
         } catch (Exception ex) {
            GMLog.e(TAG, ex);
         }
      }
   }

   /**
    * A choice made in the dialog overrides the stored preference. A stored value outside "1" to
    * "6" logs a warning and sorts by name ascending, and any exception is logged instead of
    * thrown.
    */
   private void sortAdapter(SmartPlaylistAdapter adapter) {
      try {
         String sort_pref;

         if (m_SortSelection == -1) {
            sort_pref = PreferenceManager.getDefaultSharedPreferences(this)
                  .getString(PREF_LIST_SORT, SmartActivity.LIST_SORT_NAME_ASC);
         } else {
            sort_pref = Integer.toString(m_SortSelection);
         }

         Comparator<SmartPlaylistFile> comp;

         if (sort_pref.equals(SmartActivity.LIST_SORT_NAME_ASC)) {
            comp = FileComparator.getSmartNameAsc();
         } else if (sort_pref.equals(SmartActivity.LIST_SORT_NAME_DESC)) {
            comp = FileComparator.getSmartNameDesc();
         } else if (sort_pref.equals(SmartActivity.LIST_SORT_DATE_ASC)) {
            comp = FileComparator.getSmartDateAsc();
         } else if (sort_pref.equals(SmartActivity.LIST_SORT_DATE_DESC)) {
            comp = FileComparator.getSmartDateDesc();
         } else if (sort_pref.equals(SmartActivity.LIST_SORT_FILENAME_ASC)) {
            comp = FileComparator.getSmartFilenameAsc();
         } else if (sort_pref.equals(SmartActivity.LIST_SORT_FILENAME_DESC)) {
            comp = FileComparator.getSmartFilenameDesc();
         } else {
            GMLog.w(TAG, "Unknown smartplaylist sort preference");
            comp = FileComparator.SmartNameAsc;
         }

         adapter.sort(comp);
      } catch (Exception ex) {
         GMLog.e(TAG, ex);
      }
   }
}
