package prirelor.gmmp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;

import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.util.GMLog;

import java.util.ArrayList;

public class ArtistsActivity extends MusicNavListActivity
{
	private static final String TAG = "ArtistsActivity";
	
	Intent m_ViewArtistIntent;		// Used in case starting activity from intent

	boolean m_IsAlbumArtistViewIntent;	// If true, then we're handling an album artist specific view intent

	// Preferences constants
	public static final String PREF_SHOW_ALBUM_ARTISTS = "lib_artist_show_album_artists";

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		GMLog.v( TAG, "onCreate()" );

		// Base on create ran first
		super.onCreate( savedInstanceState );

		// Register self with skin manager
		SkinManager.getInstance().registerContext( this );

		// Register for context menu
		registerForContextMenu( getListView() );

		// Use the artist list as the top stage
		Cursor cursor = DataManager.getInstance().getMusicSource().getArtistCursor( this );
		super.setTopStage( 1, cursor );
		// Stays false unless a view intent carries albumartist_id instead of artist_id.
		m_IsAlbumArtistViewIntent = false;
		
		// TODO Handle reference counter for cursor.requery()

		// Check to see if this activity was started from intent filters
		String action = getIntent().getAction();

		// Only the VIEW_ARTIST action jumps straight into an artist; any other launch shows the
		// artist list.
		if( action != null && action.equals( "prirelor.gmmp.action.VIEW_ARTIST" ) )
		{
			onViewArtistIntent( getIntent() );
		}
	}

	@Override
	protected void reset()
	{
		GMLog.v( TAG, "reseting view" );
		super.reset();
		Cursor cursor = DataManager.getInstance().getMusicSource().getArtistCursor( this );
		super.setTopStage( 1, cursor );
	}

	@Override
	protected void onNewIntent( Intent TheIntent )
	{
		super.onNewIntent( TheIntent );
		String action = TheIntent.getAction();

		if( action != null && action.equals( "prirelor.gmmp.action.VIEW_ARTIST" ) )
		{
			onViewArtistIntent( TheIntent );
		}
	}

	@Override
	public boolean onKeyDown( int KeyCode, KeyEvent Event )
	{
		// Clear m_ViewArtistIntent on back
		// This is needed for resetting list back to artist list if started from intent
		if( KeyCode == KeyEvent.KEYCODE_BACK )
		{
			m_ViewArtistIntent = null;
		}

		return super.onKeyDown( KeyCode, Event );
	}

	// TODO: Needs major refactoring with the multiple cursor stuff
	@Override
	protected void resetTop()
	{
		try
		{
			if( m_ViewArtistIntent != null )
			{
				// artist_id takes precedence; albumartist_id is read only when artist_id is absent
				// (-1), matching onViewArtistIntent.
				m_ArtistSelectionId = m_ViewArtistIntent.getLongExtra( "artist_id", -1 );

				if( m_ArtistSelectionId != -1 )
				{
					m_IsAlbumArtistViewIntent = false;
				}
				else
				{
					m_ArtistSelectionId = m_ViewArtistIntent.getLongExtra( "albumartist_id", -1 );
					m_IsAlbumArtistViewIntent = true;
				}
				
				Cursor new_cursor = m_MusicSource.getAlbumCursor( this, m_ArtistSelectionId, m_IsAlbumArtistViewIntent );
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

	@Override
	protected Cursor getCursorForHeaderSelection( String Header )
	{
		Cursor new_cursor = null;
	
		// Use the artist's songs when handling an artist view intent
		if( m_TopStage == 1 && m_ViewArtistIntent != null )
		{
			// While a view intent is active at the top stage, a header selection lists all of that
			// artist's songs using the intent's album-artist flag.
			new_cursor = m_MusicSource.getArtistSongsCursor( this, m_ArtistSelectionId, m_IsAlbumArtistViewIntent );
		}
		else
		{
			new_cursor = super.getCursorForHeaderSelection( Header );
		}
		
		return new_cursor;
	}
	
	@Override
	protected ArrayList<ITrack> getTrackListFromArtistSelection( long ArtistSelectionId )
	{
		ArrayList<ITrack> trackList;
		// In this branch the ArtistSelectionId argument is not used; the id taken from the intent
		// is used instead.
		if( m_TopStage == 1 && m_ViewArtistIntent != null )
		{
			trackList = m_MusicSource.getTrackListFromArtistSelection( this, m_ArtistSelectionId, 
					m_IsAlbumArtistViewIntent );
		}
		else
		{
			trackList = super.getTrackListFromArtistSelection( ArtistSelectionId );
		}
		
		return trackList;
	}
	
	private void onViewArtistIntent( Intent TheIntent )
	{
		// Cleared on every intent so a previous albumartist_id intent does not carry its flag
		// over.
		m_IsAlbumArtistViewIntent = false;
		m_ArtistSelectionId = TheIntent.getLongExtra( "artist_id", -1 );

		if( m_ArtistSelectionId == -1 )
		{
			m_ArtistSelectionId = TheIntent.getLongExtra( "albumartist_id", -1 );
			m_IsAlbumArtistViewIntent = true;
		}
		
		// If neither extra is present the intent is ignored.
		if( m_ArtistSelectionId != -1 )
		{
			// If the user has drilled below the top stage, return to it first so the albums open
			// one level beneath the artist list.
			if( m_TopStage != m_ClickStage )
			{
				reset();
			}

			Cursor new_cursor = m_MusicSource.getAlbumCursor( this, m_ArtistSelectionId, m_IsAlbumArtistViewIntent );

			// The header is set up and the current view state saved before the stage counter
			// advances, so back restores the artist list.
			m_SelectedHeaders.push( "" );
			setupListHeader( m_ArtistSelectionId, m_ClickStage + 1 );
			saveViewState( m_ClickStage );
			++m_ClickStage;

			setupCursorForClickStage( new_cursor );
			// Stored only after a valid id, since resetTop and the header and track lookups check
			// it.
			m_ViewArtistIntent = TheIntent;
		}
	}
}
