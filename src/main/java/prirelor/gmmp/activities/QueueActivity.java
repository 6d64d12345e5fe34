/*
 * Shows the music service's current playlist as a reorderable list and keeps a summary bar showing
 * position and time. The user can play, remove, drag and clear tracks from it. The activity binds
 * to the service in onStart through m_MusicServiceConnection and unbinds in onStop. Once the
 * binder arrives, onServiceConnected builds the list and registers track and playlist listeners;
 * m_RegisteredListeners keeps the call from onStart and the one from the connection from
 * registering twice. populatePlaylist is the only place the adapter is built, and it runs on
 * resume, on playlist changes and on display preference changes, while drag and swipe edits are
 * sent to the service and copied into the adapter directly.
 */
package prirelor.gmmp.activities;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.tlv.TouchListView;

import prirelor.gmmp.GMOptionsMenuHandler;
import prirelor.gmmp.R;
import prirelor.gmmp.adapters.PlaylistAdapter;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.PlaylistUtil;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.ViewUtil;

import java.util.ArrayList;

/**
 * Row taps arrive through onItemClick, and options menu items arrive through
 * onGMOptionsItemSelected from the GMOptionsMenuHandler interface rather than through
 * onOptionsItemSelected.
 */
public class QueueActivity extends ListActivity 
		implements AdapterView.OnItemClickListener, GMOptionsMenuHandler {
	private static final String TAG = "QueueActivity";
	
	// Preferences
	public static final String PREF_STORAGE_PATH = "playlist_storage_path";
	public static final String PREF_WRAP_TRACKNAME = "playlist_wrap_trackname";
	public static final String PREF_EDIT_MODE_ENABLED = "playlist_edit_mode_enabled";
	private static final String PREF_FILENAME_ONLY = "playlist_filename_only";
	private static final String PREF_PLAY_ON_SELECT = "playlist_play_on_select";
	private static final String PREF_SHOW_SUMMARY_BAR = "queue_show_summary_bar";

    View m_RootView;
	Cursor m_Cursor;
	PlaylistAdapter m_Adapter;
	LinearLayout m_PlaylistStatsView;
	TextView m_PlaylistStatsPos;
	TextView m_PlaylistStatsTime;
	/**
	 * Total playlist duration, set by populatePlaylist and reused by the track-change listener,
	 * which prints the "current / total" time without asking the service for the total again.
	 */
	int m_TotalTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GMLog.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		SkinManager.getInstance().registerContext(this);
		
		m_RootView = SkinUtils.inflateLayout(R.layout.playlist_layout, null, false);
		setContentView(m_RootView);
		BackgroundManager.getInstance().setBackground(m_RootView);

        ListView lv = getListView();
        registerForContextMenu(lv);
        lv.setOnItemClickListener(this);
        // The layout's list must be a TouchListView or this cast throws ClassCastException; its
        // drop and remove callbacks drive drag reordering and swipe removal.
        TouchListView tlv = (TouchListView)lv;
        tlv.setFastScrollEnabled(true);
        tlv.setDropListener(onDrop);
        tlv.setRemoveListener(onRemove);
        tlv.setWindowManager((WindowManager)getSystemService(Context.WINDOW_SERVICE));
		
		// GET AND SET UP ALL THE VIEWS
		m_PlaylistStatsView = (LinearLayout)SkinUtils.findViewById(m_RootView, R.id.playlist_stats_layout);
		m_PlaylistStatsTime = (TextView)SkinUtils.findViewById(m_PlaylistStatsView, R.id.playlist_stats_time_text);
		m_PlaylistStatsPos = (TextView)SkinUtils.findViewById(m_PlaylistStatsView, R.id.playlist_stats_pos_text);

		// REGISTER FOR PREFERENCE CHANGES
		PreferenceManager.getDefaultSharedPreferences(this).
				registerOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
	}
	
	@Override
	protected void onStart() {
		GMLog.v(TAG, "onStart()");
		super.onStart();
		
		// Connect to the service
		m_MusicServiceConnection.bindTo();
        // Registers only if the connection already holds a service; when the binding is not
        // complete yet, registration is left to onServiceConnected.
        registerMusicServiceListeners();
	}

	@Override
	protected void onStop() {
		GMLog.v(TAG, "onStop()");
		super.onStop();
		
		// Disconnect from the service
		unregisterMusicServiceListeners();
		// Listeners are removed before unbinding because unregisterMusicServiceListeners needs
		// get() to still return the service.
		m_MusicServiceConnection.unbindFrom();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so preference changes are heard for the whole
		// activity lifetime, while the service listeners only span onStart to onStop.
		PreferenceManager.getDefaultSharedPreferences(this).
			unregisterOnSharedPreferenceChangeListener(m_PreferenceChangeListener);
		m_RootView = null;
		m_Adapter = null;
		m_PlaylistStatsView = null;
		m_PlaylistStatsTime = null;
		m_PlaylistStatsPos = null;
		
		// By now onStop has unregistered these from the service, so dropping the references
		// detaches nothing further.
		m_OnTrackChangedListener = null;
		m_OnPlaylistChangedListener = null;

        // After this the field is null, which is why onItemClick, populatePlaylist and
        // onServiceConnected check m_MusicServiceConnection for null before use.
        m_MusicServiceConnection.destroy();
        m_MusicServiceConnection = null;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list on every resume; if the service is not bound yet this does nothing and
		// onServiceConnected fills the list later.
		populatePlaylist();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, 
				View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.contextmenu_playlist, menu);
	}
	
	/**
	 * Acts only when the service is bound, using the row id from the menu info as the playlist
	 * index for all three actions. A missing menu info returns true, marking the item handled
	 * without doing anything.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {	
		boolean handled = true;

        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
		    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            if (info == null) return handled;

		    switch (item.getItemId()) {
		        case R.id.contextmenu_tag_editor:
		        {
                    try {
                        // Exceptions from the lookup or the launch are logged and swallowed, so
                        // the activity keeps running.
                        ITrack selectedTrack = music_service.getPlaylist().get((int)info.id);
                        Intent intent = new Intent(getApplicationContext(), TagEditorActivity.class);
                        intent.putExtra("editor_type", 3);
                        intent.putExtra("item_id", selectedTrack.getId());
                        startActivity(intent);
                    } catch (Exception ex) {
                        GMLog.e(TAG, ex);
                    }

			        break;
		        }
			    
			    case R.id.contextmenu_playlist_play:
			        music_service.jumpToTrack((int)info.id);
                    // Jumping and then optionally switching to the now-playing screen matches the
                    // tap path in onItemClick.
                    if (PreferenceManager.getDefaultSharedPreferences(this)
                            .getBoolean("lib_return_to_now_playing", false)) {
                        ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
                    }
			        break;
			        
			    case R.id.contextmenu_playlist_remove:
			        music_service.removeFromPlaylist((int)info.id);
			        break;
			        
			    default: 
			        handled = super.onContextItemSelected(item);
		    }
        } else {
            GMLog.w(TAG, "MusicService not found");
            handled = super.onContextItemSelected(item);
        }

		return handled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.playlist_menu_option, menu);
		return true;
	}

	/**
	 * Returns false for ids not listed here, telling the caller the item was not handled.
	 */
	@Override
	public boolean onGMOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		GMLog.v(TAG, "onOptionsItemSelected()");
		switch (item.getItemId()) {
			case R.id.menu_playlist_edit_mode: {
				onEditModeOptionSelected();
				break;
			}
			
			case R.id.menu_playlist_save: {
				onSaveOptionSelected();
				break;
			}
			
			case R.id.menu_playlist_clear: {
				onClearOptionSelected();
				break;
			}
			
			case R.id.menu_playlist_randomize: {
				onRandomizeSelected();
				break;
			}
			
			default: {
				handled = false;
			}
		}
		
		return handled;
	}


    /**
     * Reports every key as not handled and does not pass it to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return false;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

        if (m_MusicServiceConnection != null) {
            MusicService music_service = m_MusicServiceConnection.get();
            if (music_service != null) {
                // Play-on-select defaults to true; with it turned off, taps on rows do nothing
                // here.
                if (PreferenceManager.getDefaultSharedPreferences(this).
                        getBoolean(PREF_PLAY_ON_SELECT, true)) {

                    // If already at the track selected, toggle play/pause
                    if (music_service.getPlaylist().getIndex() == position) {
                        // Tapping the row that is already the current index toggles playback:
                        // state 2 pauses and any other state starts. Tapping another row jumps to
                        // it.
                        if (music_service.getState() == 2) {
                            music_service.pause();
                        } else {
                            music_service.start();
                        }
                    } else {
                        music_service.jumpToTrack(position);
                        if (PreferenceManager.getDefaultSharedPreferences(this)
                                .getBoolean("lib_return_to_now_playing", false)) {
                            ViewUtil.navigateToActivity(this, NowPlayingActivity.class);
                        }
                    }
                }
            }
        }
	}

	/**
	 * When the service reports state 2, the current track survives the clear: it is captured
	 * before clearPlaylist and enqueued again, so the queue ends with just that track. In any
	 * other state the service is stopped first and the queue is emptied.
	 */
	private void onClearOptionSelected() {
		MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            if (music_service.getState() == 2) {
                ITrack track = music_service.getPlaylist().getTrackAtIndex();
                music_service.clearPlaylist();
                if (track != null) {
                    music_service.enqueue(track);
                }
            } else {
                music_service.stop();
                music_service.clearPlaylist();
            }
        }
	}
	
	private void onSaveOptionSelected() {
		PlaylistUtil.showSaveDialog(this, m_MusicServiceConnection);
	}
	
	/**
	 * Toggles the adapter and persists the new mode so the next populatePlaylist restores it. The
	 * preference listener ignores this key, so saving it does not rebuild the list.
	 */
	private void onEditModeOptionSelected() {
		m_Adapter.toggleEditMode();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean(QueueActivity.PREF_EDIT_MODE_ENABLED, m_Adapter.getEditMode());
		editor.commit();
	}
	
	private void onRandomizeSelected() {
        MusicService music_service = m_MusicServiceConnection.get();
        if (music_service != null) {
            music_service.randomizePlaylist();
        }
	}

	/**
	 * Both runnables go through runOnUiThread, which runs them at once when already on the UI
	 * thread and posts them otherwise. As a result, service callbacks from other threads change
	 * views only on the UI thread.
	 */
	private void populatePlaylist() {
		try {
		    runOnUiThread(new Runnable() {
                public void run() {
                    if (m_MusicServiceConnection != null) {
                        MusicService music_service = m_MusicServiceConnection.get();
                        if (music_service != null) {
                            GMLog.d(TAG, "Populating Playlist");
                            Playlist pls = music_service.getPlaylist();
                            // The service's list is copied, so drag and swipe edits to the adapter
                            // change only this copy; the service is told about them separately.
                            ArrayList<ITrack> playlist = new ArrayList<ITrack>(pls.getPlaylist());

                            m_Adapter = new PlaylistAdapter(QueueActivity.this, R.layout.playlist_item_default, R.layout.playlist_item_highlight, playlist);
                            // All three display flags are read here, so the preference listener
                            // applies a changed flag simply by rebuilding.
                            m_Adapter.setSingleLineMode(!PreferenceManager.getDefaultSharedPreferences(QueueActivity.this).getBoolean(PREF_WRAP_TRACKNAME, false));
                            m_Adapter.setEditMode(PreferenceManager.getDefaultSharedPreferences(QueueActivity.this).getBoolean(PREF_EDIT_MODE_ENABLED, false));
                            m_Adapter.setFilenameOnly(PreferenceManager.getDefaultSharedPreferences(QueueActivity.this).getBoolean(PREF_FILENAME_ONLY, false));
                            setListAdapter(m_Adapter);

                            ListView view = getListView();
                            // The same index drives both the scroll position and the highlighted
                            // row.
                            int playlist_index = music_service.getPlaylistIndex();
                            view.setSelection(playlist_index);
                            m_Adapter.setSelectedIndex(playlist_index);

                            m_TotalTime = (int) pls.getTotalTime();

                            final boolean summary_visible = PreferenceManager.getDefaultSharedPreferences(QueueActivity.this).getBoolean(PREF_SHOW_SUMMARY_BAR, true);

                            String playlist_stats_pos;
                            String playlist_stats_time;
                            // For index 2 in a list of 5 the position reads "3 / 5" and the time
                            // shows track 2's duration against the total. With an empty list there
                            // is no track to look up, so the position and current time show zero.
                            if (playlist.size() > 0) {
                                playlist_stats_pos = String.format("%d / %d", playlist_index + 1, playlist.size());
                                playlist_stats_time = String.format("%s / %s",
                                        StringUtil.toTimeString(playlist.get(playlist_index).getDuration()),
                                        StringUtil.toTimeString(m_TotalTime));
                            } else {
                                playlist_stats_pos = String.format("0 / 0", playlist_index + 1, playlist.size());
                                playlist_stats_time = String.format("%s / %s",
                                        StringUtil.toTimeString(0),
                                        StringUtil.toTimeString(m_TotalTime));
                            }

                            final String statsPos = playlist_stats_pos;
                            final String statsTime = playlist_stats_time;

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (summary_visible) {
                                        m_PlaylistStatsView.setVisibility(View.VISIBLE);
                                        m_PlaylistStatsPos.setText(statsPos);
                                        m_PlaylistStatsTime.setText(statsTime);
                                    } else {
                                        m_PlaylistStatsView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            GMLog.w(TAG, "MusicService not found");
                        }
                    }
                }
            });
		} catch (Exception ex) {
			GMLog.e(TAG, ex);
		}
	}

	/**
	 * Called by the service with the new index and track; updates the highlight and the summary on
	 * the UI thread. Indices at or beyond the adapter's count leave the view unchanged, and the
	 * total time is the one cached at the last rebuild.
	 */
	private MusicService.OnTrackChangedListener m_OnTrackChangedListener = new MusicService.OnTrackChangedListener() {
		public void onTrackChanged(final int index, final ITrack new_track) {
			runOnUiThread(new Runnable() {
				public void run() {
                    GMLog.d(TAG, "Handling track change");
		    		ListView view = getListView();
		    		if (m_Adapter != null) {
		    			int count = m_Adapter.getCount();
		    			if (index < count) {
		    				view.setSelection(index);
		    				m_Adapter.setSelectedIndex(index);
		        			view.invalidateViews();

		        			// Update the stats
		        			if (PreferenceManager.getDefaultSharedPreferences(QueueActivity.this).getBoolean(PREF_SHOW_SUMMARY_BAR, true)) {
		            			m_PlaylistStatsView.setVisibility(View.VISIBLE); 
		        				String playlist_stats_pos = String.format("%d / %d", index + 1, count);
		        				String playlist_stats_time = String.format("%s / %s", 
		        						StringUtil.toTimeString(new_track.getDuration()),
		        						StringUtil.toTimeString(m_TotalTime));
		        				m_PlaylistStatsPos.setText(playlist_stats_pos);
		        				m_PlaylistStatsTime.setText(playlist_stats_time);
		        			} else {
		            			m_PlaylistStatsView.setVisibility(View.GONE);
		        			}
		    			}
		    		} else {
                        GMLog.e(TAG, "Track changed but the playlist is invalid");
		    		}
				}
			});
		}
	};

	/**
	 * Any playlist change rebuilds the whole adapter from the service.
	 */
	private MusicService.OnPlaylistChangedListener m_OnPlaylistChangedListener = new MusicService.OnPlaylistChangedListener() {
		public void onPlaylistChanged() {
            GMLog.d(TAG, "Handling playlist change");
			populatePlaylist();
		}
	};

	// Moves a dragged item to its new position in the queue
	private TouchListView.DropListener onDrop = 
	    new TouchListView.DropListener() {
			// The service is moved first, then the adapter copy mirrors it by removing and
			// reinserting the item. The highlight follows the current track. If the highlighted
			// row itself was dragged, the highlight goes to the drop position. A row moved from
			// above it to at or below it shifts the highlight up one, and a row moved from below
			// it to at or above it shifts it down one. Example: with row 3 highlighted, dragging 1
			// to 4 gives 2, and dragging 5 to 2 gives 4.
			@Override
	        public void drop(int from, int to) {
	        	// Doing a drop
				if (from != to && m_MusicServiceConnection != null) {
				    MusicService music_service = m_MusicServiceConnection.get();
                    if (music_service != null) {
                        if (m_Adapter != null) {
                            music_service.moveInPlaylist(from, to);

                            // Update the adapter
                            ITrack item = m_Adapter.getItem(from);
                            m_Adapter.remove(item);
                            m_Adapter.insert(item, to);

			            	int index = m_Adapter.getSelectedIndex();
			            	if (from == index) {
			            		m_Adapter.setSelectedIndex(to);
			            	} else if (from < index && to >= index) {
			            		m_Adapter.setSelectedIndex(index - 1);
			            	} else if (from > index && to <= index) {
			            		m_Adapter.setSelectedIndex(index + 1);
			            	}
	        			}
	        		}
	        	}
	        }
	    };

	private TouchListView.RemoveListener onRemove = 
	    new TouchListView.RemoveListener() {
	        // Swiping the highlighted row is ignored, so the current track cannot be removed this
	        // way. Otherwise the service and the adapter both drop the row, and a removal above
	        // the highlight moves it up one; for example, removing row 1 with row 3 highlighted
	        // leaves row 2 highlighted.
	        public void remove(int which) {
                MusicService music_service = m_MusicServiceConnection.get();
                if (music_service != null) {
	        		// Runs when list item is swiped away, remove it from the
	        		// adapter
	        		if (m_Adapter != null && which != m_Adapter.getSelectedIndex()) {
		        		music_service.removeFromPlaylist(which);
	
		        		// Remove it from the list
		        		m_Adapter.remove(m_Adapter.getItem(which));

		        		// Keeps the highlight on the playing track
		        		int index = m_Adapter.getSelectedIndex();
		        		if (which < index)
		        			m_Adapter.setSelectedIndex(index - 1);
	        		}
	        	}
	        }
	    };
	    
	/**
	 * Only wrap, filename-only and summary-bar changes rebuild the list; edit mode and other keys
	 * are ignored here.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener m_PreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.equals(PREF_WRAP_TRACKNAME) ||
				key.equals(PREF_FILENAME_ONLY) ||
				key.equals(PREF_SHOW_SUMMARY_BAR)) {
				populatePlaylist();
			}
		}
	};


    /**
     * Extends the base connection so the list is filled and the listeners are registered as soon
     * as the service binds. The null check skips this work when the binder arrives after onDestroy
     * has cleared the field.
     */
    private MusicServiceConnection m_MusicServiceConnection = new MusicServiceConnection(this) {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            GMLog.v(TAG, "onServiceConnected()");
            super.onServiceConnected(className, service);
            if (m_MusicServiceConnection != null) {
                populatePlaylist();
                registerMusicServiceListeners();
            }
        }
    };

    /**
     * True while this activity's listeners are registered with the service; it makes repeated
     * register and unregister calls from onStart, onServiceConnected and onStop harmless.
     */
    private boolean m_RegisteredListeners = false;

    private void registerMusicServiceListeners() {
        if (m_MusicServiceConnection.get() != null && !m_RegisteredListeners) {
            registerForTrackChanges();
            registerForPlaylistChanges();
            m_RegisteredListeners = true;
        }
    }

    private void unregisterMusicServiceListeners() {
        if (m_MusicServiceConnection.get() != null && m_RegisteredListeners) {
            unregisterForPlaylistChanges();
            unregisterForTrackChanges();
            m_RegisteredListeners = false;
        }
    }

    /**
     * These four helpers call get() without a null check; they are reached only through the
     * register and unregister methods, which check get() first.
     */
    private void registerForTrackChanges() {
        m_MusicServiceConnection.get().registerTrackChangedListener(m_OnTrackChangedListener);
    }

    private void unregisterForTrackChanges() {
        m_MusicServiceConnection.get().unregisterTrackChangedListener(m_OnTrackChangedListener);
    }

    private void registerForPlaylistChanges() {
        m_MusicServiceConnection.get().registerPlaylistChangedListener(m_OnPlaylistChangedListener);
    }

    private void unregisterForPlaylistChanges() {
        m_MusicServiceConnection.get().unregisterPlaylistChangedListener(m_OnPlaylistChangedListener);
    }

}
