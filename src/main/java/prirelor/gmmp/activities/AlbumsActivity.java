package prirelor.gmmp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.util.GMLog;

public class AlbumsActivity extends MusicNavListActivity
{
	private static final String TAG = "AlbumsActivity";

	Intent m_ViewAlbumIntent;	// Used in case starting activity from intent

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		GMLog.v( TAG, "onCreate()" );

		// Register self with skin manager
		SkinManager.getInstance().registerContext( this );

		super.onCreate( savedInstanceState );

		// Register for context menu
		registerForContextMenu( getListView() );

		// Use the album list as the top stage
		Cursor cursor = DataManager.getInstance().getMusicSource().getAlbumCursor( this );
		super.setTopStage( 2, cursor );

		// TODO Handle reference counter for cursor.requery()

		// Check to see if this activity was started from intent filters
		String action = getIntent().getAction();

		if( action != null && action.equals( "prirelor.gmmp.action.VIEW_ALBUM" ) )
		{
			onViewAlbumIntent( getIntent() );
		}
	}

	@Override
	protected void reset()
	{
		GMLog.v( TAG, "reseting view" );
		super.reset();
		Cursor cursor = DataManager.getInstance().getMusicSource().getAlbumCursor( this );
		super.setTopStage( 2, cursor );
	}

	@Override
	protected void onNewIntent( Intent TheIntent )
	{
		super.onNewIntent( TheIntent );
		String action = TheIntent.getAction();

		if( action != null && action.equals( "prirelor.gmmp.action.VIEW_ALBUM" ) )
		{
			onViewAlbumIntent( TheIntent );
		}
	}

	@Override
	public boolean onKeyDown( int KeyCode, KeyEvent Event )
	{
		// Clear m_ViewAlbumIntent on back
		// This is needed for resetting list back to album list if started from intent
		if( KeyCode == KeyEvent.KEYCODE_BACK )
		{
			m_ViewAlbumIntent = null;
		}

		return super.onKeyDown( KeyCode, Event );
	}

	// TODO: Needs major refactoring with the multiple cursor stuff
	@Override
	protected void resetTop()
	{
		try
		{
			if( m_ViewAlbumIntent != null )
			{
				// While the view intent is kept, a reset reopens that album's songs rather than
				// the album list.
				m_AlbumSelectionId = m_ViewAlbumIntent.getLongExtra( "album_id", -1 );

				Cursor new_cursor = m_MusicSource.getSongCursor( this, m_AlbumSelectionId );
				swapActiveCursor( new_cursor );
			}
			else
			{
				super.resetTop();
			}
		}
		catch( Exception ex )
		{
			// Any failure while rebuilding the list is logged and swallowed.
			GMLog.e( TAG, ex );
		}
	}

	private void onViewAlbumIntent( Intent TheIntent )
	{
		// A missing album_id extra yields -1, and the intent is then ignored, leaving
		// m_ViewAlbumIntent unchanged.
		m_AlbumSelectionId = TheIntent.getLongExtra( "album_id", -1 );

		if( m_AlbumSelectionId != -1 )
		{
			// If the user has drilled below the top stage, return to it first so the album's songs
			// open exactly one level beneath the album list.
			if( m_TopStage != m_ClickStage )
			{
				reset();
			}

			Cursor new_cursor = m_MusicSource.getSongCursor( this, m_AlbumSelectionId );

			// Order matters: the header is pushed and set up for the next stage, and the current
			// stage's view state is saved before the stage counter advances, so back restores the
			// album list.
			m_SelectedHeaders.push( "" );
			setupListHeader( m_AlbumSelectionId, m_ClickStage + 1 );
			saveViewState( m_ClickStage );
			++m_ClickStage;

			setupCursorForClickStage( new_cursor );
			// Stored only after a valid album id, since resetTop and the back key depend on it.
			m_ViewAlbumIntent = TheIntent;
		}
	}
}
