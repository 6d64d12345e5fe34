/*
 * Turns broadcast intents into actions on a MusicService and answers query intents with reply
 * broadcasts. onReceive queues each intent as a Runnable on a TaskProcessor, so its work leaves
 * the broadcast callback. Playback commands become Handler messages that ActionHandler applies to
 * the service, and queries are answered by processQuery, which for track details queues a second
 * task to read the data source. The expected order is construct, start to register, stop to
 * unregister and shut down the processor, then destroy to drop the references. After destroy,
 * onReceive ignores every intent because the service reference is null.
 */
package prirelor.gmmp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.util.GMLog;

/**
 * Receives and acts on all command type broadcasts
 *
 */
public class CommandBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Tag passed to GMLog for this class's log lines.
	 */
	private static final String TAG = "CommandReceiver";

	// Intent Commands
	public static final String INTENT_PLAYBACK_COMMAND_PLAYPAUSE = "prirelor.gmmp.command.PLAYPAUSE";
	/**
	 * Each playback action maps one-to-one to a MSG_ code below; the query action has no message
	 * code and is handled directly by processQuery.
	 */
	public static final String INTENT_PLAYBACK_COMMAND_NEXT = "prirelor.gmmp.command.NEXT";
	public static final String INTENT_PLAYBACK_COMMAND_PREV = "prirelor.gmmp.command.PREV";
	public static final String INTENT_PLAYBACK_COMMAND_STOP = "prirelor.gmmp.command.STOP";
	public static final String INTENT_PLAYBACK_COMMAND_FFWD = "prirelor.gmmp.command.FASTFORWARD";
	public static final String INTENT_PLAYBACK_COMMAND_REWIND = "prirelor.gmmp.command.REWIND";
	public static final String INTENT_PLAYBACK_COMMAND_PAUSE = "prirelor.gmmp.command.PAUSE";
	public static final String INTENT_QUERY_COMMAND = "prirelor.gmmp.command.QUERY";

	// Messages
	private static final int MSG_PLAYBACK_COMMAND_PLAYPAUSE = 1;
	/**
	 * Values for Message.what; they only need to be distinct within ActionHandler.
	 */
	private static final int MSG_PLAYBACK_COMMAND_NEXT = 2;
	private static final int MSG_PLAYBACK_COMMAND_PREV = 3;
	private static final int MSG_PLAYBACK_COMMAND_STOP = 4;
	private static final int MSG_PLAYBACK_COMMAND_FFWD = 5;
	private static final int MSG_PLAYBACK_COMMAND_REWIND = 6;
	private static final int MSG_PLAYBACK_COMMAND_PAUSE = 7;

	// Paramaters used in queries
	public static final String QUERY_TYPE = "query_type";
	/**
	 * Extra keys and values for query intents; replies reuse QUERY_TYPE and QUERY_ID so the
	 * requester can match a reply to its request.
	 */
	public static final String QUERY_TYPE_STATE = "state";
	public static final String QUERY_TYPE_PLAYING_INFO = "playing_info";
	public static final String QUERY_RETURN_PACKAGE = "return_package";
	public static final String QUERY_ID = "query_id";

	// Broadcast 
	public static final String BROADCAST_ACTION_QUERY_RESULT = "prirelor.gmmp.action.QUERY_RESULT";

	/**
	 * Set in the constructor and cleared by destroy; onReceive uses the null check on it to stop
	 * accepting work.
	 */
	private MusicService m_MusicService;
	/**
	 * Runs queued commands and query lookups; created in the constructor and shut down in stop.
	 */
	TaskProcessor m_QueryProcessor;
	ActionHandler m_Handler;

	/**
	 * Static so the handler holds only the service and not the receiver. Built with no Looper
	 * argument, it binds to the Looper of the thread that creates the receiver, so service calls
	 * happen on that thread, not on the task processor thread.
	 */
	private static class ActionHandler extends Handler {
		private MusicService m_HandlerMusicService;

		public ActionHandler( MusicService TheService ) {
			m_HandlerMusicService = TheService;
		}

		@Override
		public void handleMessage( Message msg ) {
			if( m_HandlerMusicService != null ) {
				// State is read once, before the message is dispatched, and every branch below
				// acts on that snapshot.
				int music_state = m_HandlerMusicService.getState();

				// State 2 is paused from; states 0 and 1 are started from
				if( msg.what == MSG_PLAYBACK_COMMAND_PLAYPAUSE ) {
					if( music_state == 2 ) {
						m_HandlerMusicService.pause();
					} else if( music_state == 0 ||
							music_state == 1 ) {
						m_HandlerMusicService.start();
					}
				} else if( msg.what == MSG_PLAYBACK_COMMAND_PAUSE ) {
					// The pause command calls pause only in state 2; in any other state it does
					// nothing, unlike play/pause, which may start playback.
					if( music_state == 2 ) {
						m_HandlerMusicService.pause();
					}
				} else if( msg.what == MSG_PLAYBACK_COMMAND_NEXT ) {
					m_HandlerMusicService.nextTrack();
				} else if( msg.what == MSG_PLAYBACK_COMMAND_PREV ) {
					m_HandlerMusicService.previousTrack();
				} else if( msg.what == MSG_PLAYBACK_COMMAND_STOP ) {
					m_HandlerMusicService.stop();
				} else if( msg.what == MSG_PLAYBACK_COMMAND_FFWD ) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( m_HandlerMusicService );
					// The seek step comes from the "audio_seek_time" preference in seconds,
					// default 5, converted to milliseconds; at 12000 ms with the default the new
					// position is 12000 + 5000 = 17000.
					int new_pos = m_HandlerMusicService.getCurrentPosition() + (prefs.getInt( "audio_seek_time", 5 ) * 1000);
					m_HandlerMusicService.seekTo( new_pos );
				} else if( msg.what == MSG_PLAYBACK_COMMAND_REWIND ) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( m_HandlerMusicService );
					int new_pos = m_HandlerMusicService.getCurrentPosition() - (prefs.getInt( "audio_seek_time", 5 ) * 1000);
					// Clamp at the start of the track: at 3000 ms a 5000 ms step gives -2000,
					// which becomes 0.
					if( new_pos < 0 ) {
						new_pos = 0;
					}
					m_HandlerMusicService.seekTo( new_pos );
				}
			}
		}
	};

	/**
	 * Constructor
	 * 
	 */
	public CommandBroadcastReceiver( MusicService TheService ) {
		m_MusicService = TheService;
		m_QueryProcessor = new TaskProcessor();
		// The handler gets the same service reference; destroy clears only the receiver's own
		// copy, not the handler's.
		m_Handler = new ActionHandler( m_MusicService );
	}

	/**
	 * Destroy class. Cleans up internal references
	 * 
	 */
	public void destroy() {
		m_QueryProcessor = null;
		m_MusicService = null;
	}

	/**
	 * Registers broadcast receiver
	 * @param TheContext Context to register against
	 */
	public void start( Context TheContext ) {
		GMLog.d( TAG, "starting" );
		// The filter lists every action that onReceive dispatches, so an action left out here is
		// never delivered.
		IntentFilter intent_filter = new IntentFilter( CommandBroadcastReceiver.INTENT_PLAYBACK_COMMAND_PLAYPAUSE );
		intent_filter.addAction( CommandBroadcastReceiver.INTENT_PLAYBACK_COMMAND_NEXT );
		intent_filter.addAction( CommandBroadcastReceiver.INTENT_PLAYBACK_COMMAND_PREV );
		intent_filter.addAction( CommandBroadcastReceiver.INTENT_PLAYBACK_COMMAND_STOP );
		intent_filter.addAction( CommandBroadcastReceiver.INTENT_PLAYBACK_COMMAND_FFWD );
		intent_filter.addAction( CommandBroadcastReceiver.INTENT_PLAYBACK_COMMAND_REWIND );
		intent_filter.addAction( CommandBroadcastReceiver.INTENT_PLAYBACK_COMMAND_PAUSE );
		intent_filter.addAction( CommandBroadcastReceiver.INTENT_QUERY_COMMAND );
		TheContext.registerReceiver( this, intent_filter );
	}

	/**
	 * Unregisters broadcast receiver
	 * @param TheContext Context to unregister from
	 */
	public void stop( Context TheContext ) {
		GMLog.d( TAG, "stopping" );
		TheContext.unregisterReceiver( this );
		// Shutting down the processor ends queued command and query work, so stop should come
		// after the receiver is unregistered, as it does here.
		m_QueryProcessor.shutdown();
	}

	/* 
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive( Context TheContext, Intent TheIntent ) {	
		if( m_MusicService != null ) {
			// Process all commands on a different thread
			final Intent intent_to_process = TheIntent;
			final String action = TheIntent.getAction();	
			m_QueryProcessor.addTask( new Runnable() {
				@Override
				public void run() {
					if( action.equals( INTENT_PLAYBACK_COMMAND_PLAYPAUSE ) ) {
						m_Handler.sendEmptyMessage( MSG_PLAYBACK_COMMAND_PLAYPAUSE );
					} else if( action.equals( INTENT_PLAYBACK_COMMAND_PAUSE ) ) {
						m_Handler.sendEmptyMessage( MSG_PLAYBACK_COMMAND_PAUSE );
					} else if( action.equals( INTENT_PLAYBACK_COMMAND_NEXT ) ) {
						m_Handler.sendEmptyMessage( MSG_PLAYBACK_COMMAND_NEXT );
					} else if( action.equals( INTENT_PLAYBACK_COMMAND_PREV ) ) {
						m_Handler.sendEmptyMessage( MSG_PLAYBACK_COMMAND_PREV );
					} else if( action.equals( INTENT_PLAYBACK_COMMAND_STOP ) ) {
						m_Handler.sendEmptyMessage( MSG_PLAYBACK_COMMAND_STOP );
					} else if( action.equals( INTENT_PLAYBACK_COMMAND_FFWD ) ) {
						m_Handler.sendEmptyMessage( MSG_PLAYBACK_COMMAND_FFWD );
					} else if( action.equals( INTENT_PLAYBACK_COMMAND_REWIND ) ) {
						m_Handler.sendEmptyMessage( MSG_PLAYBACK_COMMAND_REWIND );
					} else if( action.equals( INTENT_QUERY_COMMAND ) ) {
						// Query handling runs on the task processor thread; an action matching
						// none of these branches is dropped.
						processQuery( intent_to_process );
					}
				}	
			});
		}
	}

	/**
	 * Processes queries and broadcasts the result to the requesting package
	 * 
	 * @param TheIntent the intent used to load query parameters
	 */
	private void processQuery( Intent TheIntent ) {
		String query_type  = TheIntent.getStringExtra( QUERY_TYPE );
		String return_package = TheIntent.getStringExtra( QUERY_RETURN_PACKAGE );
		// A missing query ID defaults to 0, and it is echoed back unchanged in the reply.
		int query_id = TheIntent.getIntExtra( QUERY_ID, 0 );

		// A query needs both a non-empty return package and a type; the reply is sent only to that
		// package through setPackage.
		if( return_package != null && !return_package.equals( "" ) && query_type != null ) {
			if( query_type.equals( QUERY_TYPE_STATE )) {
				Intent return_intent   = new Intent();
				return_intent.setAction( BROADCAST_ACTION_QUERY_RESULT );
				return_intent.setPackage( return_package );
				return_intent.putExtra( QUERY_TYPE, QUERY_TYPE_STATE );
				return_intent.putExtra( QUERY_ID, query_id );
				return_intent.putExtra( "state", m_MusicService.getState() );
				m_MusicService.sendBroadcast( return_intent );
			} else 
				if( query_type.equals( QUERY_TYPE_PLAYING_INFO )) {

					// The track is taken when the query is processed, not when the lookup task
					// runs, so the reply describes the track that was playing at that moment.
					final ITrack playing_track = m_MusicService.getPlaylist().getTrackAtIndex(); 
					final Intent return_intent   = new Intent();

					//Find the fields we want
					final String[] fields = TheIntent.getStringArrayExtra( QUERY_TYPE_PLAYING_INFO );

					// Only answer if valid field names were requested
					if( fields != null && areColumnNames( fields ) ) {
						return_intent.setAction( BROADCAST_ACTION_QUERY_RESULT );
						return_intent.setPackage( return_package );
						return_intent.putExtra( QUERY_TYPE, QUERY_TYPE_PLAYING_INFO );
						return_intent.putExtra( QUERY_ID, query_id );
						return_intent.putExtra( QUERY_TYPE_PLAYING_INFO, fields );

						// Look up the requested fields on the task processor
						m_QueryProcessor.addTask( new Runnable() {
							@Override
							public void run() {
								IMusicSource the_source = DataManager.getInstance().getMusicSource();
								Cursor song_info = null;
								try {
									if( playing_track != null && the_source != null ) {		
										song_info = the_source.getSongData( m_MusicService, playing_track.getId(), fields );	
										// When the cursor has no row, no field extras are added,
										// but the reply is still sent below.
										if( song_info.moveToFirst() ) {
											for( String field : fields ) {
												// Album ID and track number go out as long extras,
												// album art as a string or null, and every other
												// field as a string.
												if( field.equals( IMusicSource.ALBUM_ID ) ||
														field.equals( IMusicSource.TRACK_NO ) ) {
													long longval = song_info.getLong( song_info.getColumnIndex( field ) );
													return_intent.putExtra( field, longval );
												} else if( field.equals( IMusicSource.ALBUM_ART ) ) {
													String art = song_info.getString( song_info.getColumnIndex( field ) );
													if( "".equals(art)) {
														art = null;
													}
													return_intent.putExtra( field, art );
												} else {
													String stringval = song_info.getString( song_info.getColumnIndex( field ));
													return_intent.putExtra( field, stringval );
												}		
											}
										}
									}
								} catch( Exception TheException ) {
									GMLog.e( TAG, TheException );
								} finally {
									if( song_info != null ) {
										song_info.close();
									}									
								}

								// This will always be hit, even in case of misfire
								m_MusicService.sendBroadcast( return_intent );
							}
						});
					} else {
						// This should never happen, but we check anyway
						GMLog.w( TAG, "Invalid query received: no valid fields requested. Ignoring" );
					}
				} else {
					// This should never happen either
					GMLog.w( TAG, "Invalid query received: bad query type. Ignoring" );				
				}
		} else {
			// This should also never happen
			GMLog.w( TAG, "Invalid query received: invalid return package. Ignoring" );
		}
	}

	/**
	 * Checks that every requested field is a plain column name
	 * 
	 * @param Fields the requested field names
	 * @return true if all fields are plain column names
	 */
	private static boolean areColumnNames( String[] Fields ) {
		// Each name must start with a letter or underscore and then hold only letters, digits or
		// underscores: "track_name" passes, while "1abc", "a b" and the empty string fail. An
		// empty array passes, since the loop finds nothing to reject.
		for( String field : Fields ) {
			if( field == null || !field.matches( "[A-Za-z_][A-Za-z0-9_]*" ) ) {
				return false;
			}
		}
		return true;
	}
}
