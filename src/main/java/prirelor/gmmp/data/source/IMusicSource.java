/*
 * Declares the contract a music data source fulfils for the rest of the player, together with the
 * shared table, column and search-type names that callers and sources agree on. Callers read raw
 * Cursors for tracks, artists, albums, album artists and genres, single values by table, column
 * and ID, and CursorAdapters built over cursors they already hold. Track lists come back as
 * ArrayLists of ITrack, built either from an ID or from a cursor positioned by the caller. A
 * random album list is kept by the source through load, save and mark-played calls. The receiver
 * in this document reads track fields through getSongData and expects result columns named after
 * the requested fields.
 */
package prirelor.gmmp.data.source;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import prirelor.gmmp.adapters.MultiCursorAdapter;
import prirelor.gmmp.core.ITrack;

import java.io.File;
import java.util.ArrayList;

/**
 * Interface methods a class must implement to be used by the DataManager
 * as a music source.
 *
 */
public interface IMusicSource {
	/**
	 * Android's CursorAdapter requires a column with this exact name, so cursors handed to the
	 * adapter methods are expected to carry it.
	 */
	public final static String _ID = "_id";

	public final static String SOURCE_KEY = "music_source_select";
		
	/**
	 * Table and column names used in queries and as keys when fields are requested by name;
	 * getSongData callers pass these strings as Fields and then read columns of the same names.
	 */
	public final static String TRACK_ID = "song_id";
	public final static String TRACK_TABLE = "tracks";
	public final static String TRACK_TAG_TABLE = "song_tags";
	public final static String TRACK_NAME = "track_name";
	public final static String TRACK_NO = "track_no";
	public final static String TRACK_YEAR = "track_year";
	public final static String TRACK_DURATION = "track_duration";
	public final static String TRACK_RATING = "song_rating";
	/**
	 * Holds the same string as PLAYCOUNT below, so either constant names the same column.
	 */
	public final static String TRACK_PLAYCOUNT = "playcount";
	public final static String TRACK_LAST_PLAYED = "track_last_played";
	public final static String TRACK_DATE_ADDED = "track_date_added";
	public final static String TRACK_URI = "track_uri";
	public final static String TRACK_COUNT = "track_count";
	
	public final static String ARTIST_ID = "artist_id";
	public final static String ARTIST_TABLE = "artists";
	public final static String ARTIST_TAG_TABLE = "artist_tags";
	public final static String ARTIST_TRACK_TABLE = "artist_tracks";
	public final static String ARTIST = "artist";
	public final static String ARTIST_COUNT = "artist_count";
	public final static String ARTIST_RATING = "artist_rating";

	public final static String ALBUM = "album";
	public final static String ALBUM_ID = "album_id";
	public final static String ALBUM_TABLE = "albums";
	public final static String ALBUM_TAG_TABLE = "album_tags";
	public final static String ALBUM_YEAR = "album_year";
	public final static String ALBUM_COUNT = "album_count";
	public final static String ALBUM_RATING = "album_rating";
	public final static String ALBUM_DURATION = "album_duration";
	/**
	 * The receiver treats an empty string in this column as no art and forwards null instead.
	 */
	public final static String ALBUM_ART = "album_art";
	public final static String DISC_NO = "disc_no";

	public final static String ALBUMARTIST = "albumartist";
	public final static String ALBUMARTIST_ID = "albumartist_id";
	public final static String ALBUMARTIST_ALBUM_TABLE = "albumartist_albums";
	
	public final static String GENRE_ID = "genre_id";
	public final static String GENRE_TABLE = "genres";
	public final static String GENRE = "genre";
	
	public final static String TAG_TABLE = "tags";
	public final static String TAG_ID = "tag_id";
	public final static String TAG = "tag";

	public final static String PLAYCOUNT = "playcount";

	/**
	 * Codes passed as SearchType to textSearch and getTrackListFromQuery to pick which field a
	 * search matches against.
	 */
	public final static int SEARCH_ARTIST = 0;
	public final static int SEARCH_ALBUM = 1;
	public final static int SEARCH_GENRE = 2;
	public final static int SEARCH_TRACKNAME = 3;
	public final static int SEARCH_PLAYLIST = 4;
	public final static int SEARCH_FILENAME = 5;
	public final static int SEARCH_ALBUMARTIST = 6;
	
	/**
	 * Ends the source's use of its resources; the other methods are meant to be called before it.
	 */
	public void close();

	// Used to translate well-known field names to the ones used by this source
	public String translateField( String SourceField );
	

	/* 
	 * Methods that return raw cursors
	 *
	 */
	
	// General cursors
	public Cursor getPlaylistFileCursor( Context TheContext );
	/**
	 * Where is a selection string and Terms are the values for it, so the caller supplies the
	 * filter directly.
	 */
	public Cursor getCustomCursor( Context TheContext, String Where, String[] Terms );
	public Cursor getMissingAlbumArtCursor( Context TheContext );
	public Cursor getSongCursor( Context TheContext );
	public Cursor getSongCursor( Context TheContext, long ID );
	public Cursor getArtistSongsCursor( Context TheContext, long ArtistID );
	public Cursor getGenreSongsCursor( Context TheContext, long GenreID );
	/**
	 * Overloads of getArtistSongsCursor differ only by the type of their third parameter: a long
	 * album ID picks one album, a boolean picks the sort order.
	 */
	public Cursor getArtistSongsCursor( Context TheContext, long AlbumArtistID, long AlbumID );
	public Cursor getArtistSongsCursor( Context TheContext, long AlbumArtistID, boolean SortByYear );
	public Cursor getArtistCursor( Context TheContext );
	public Cursor getArtistCursor( Context TheContext, long GenreID );
	public Cursor getSongMetadata( Context TheContext, ITrack Track, String[] Fields );
	/**
	 * The four-argument form filters by album, genre and album artist at once; the boolean form
	 * with a trailing ID filters by album artist and sort order.
	 */
	public Cursor getSongCursor( Context TheContext, long AlbumID, long GenreID, long AlbumArtistID );
	public Cursor getSongCursor( Context TheContext, long AlbumArtistID, boolean SortByYear, long ID );
	/**
	 * Takes an already-open cursor of all albums alongside the album ID, so the result can be
	 * built from it rather than from a fresh query.
	 */
	public Cursor getAlbumCursor( Context TheContext, long AlbumID, Cursor AllAlbums );
	public Cursor getSongMetadata( Context TheContext, ITrack Track, String[] Fields, boolean ExtendedInfo );
	public Cursor getAlbumArtistData( Context TheContext, long AlbumArtistID, String[] Fields );
	public Cursor getAlbumMetadata( Context TheContext, long AlbumID, String[] Fields );
	/**
	 * Fields lists the columns to return for one track; CommandBroadcastReceiver looks each one up
	 * by that same name with getColumnIndex, so returned columns must use the requested names.
	 */
	public Cursor getSongData( Context TheContext, long TrackID, String[] Fields );
	public Cursor getAlbumCursor( Context TheContext, long ArtistID, boolean SortByYear );
	public Cursor getAlbumCursor( Context TheContext, long ArtistID, long GenreID, boolean SortByYear );
	public Cursor getAlbumCursor( Context TheContext );
	public Cursor getGenreCursor( Context TheContext );
	public Cursor getArtistData( Context TheContext, long ArtistID, String[] Fields );
	public Cursor getAlbumData( Context TheContext, long AlbumID, String[] Fields );
	public Cursor getGenreData( Context TheContext, long GenreID, String[] Fields );
	/**
	 * Unlike the other cursor methods this takes no Context; SearchLimit caps the row count and
	 * MatchAll chooses whether every term or any term must match.
	 */
	public Cursor textSearch( int SearchType, String[] SearchTerms, boolean MatchAll, int SearchLimit );
	public Cursor getGenreAlbumsCursor( Context TheContext, long GenreID );
	/**
	 * Takes no Context or filter; returns whatever the source exposes for statistics backup.
	 */
	public Cursor getStatBackupCursor();

	
	/*
	 * Methods that get a single value in various data types
	 *
	 */

	public String getGenericString( Context TheContext, String Table, String DesiredField, String IntegerKeyField, long ID ) throws Exception;
	/**
	 * Reads one column of one row, picked by matching IntegerKeyField against ID; each variant
	 * declares Exception, so callers must handle a failed or empty lookup.
	 */
	public int getGenericInt( Context TheContext, String Table, String DesiredField, String IntegerKeyField, long ID ) throws Exception;
	public long getGenericLong( Context TheContext, String Table, String DesiredField, String IntegerKeyField, long ID ) throws Exception;

	/**
	 * Counts across the whole library, with no Context or filter argument.
	 */
	public long getArtistCount( );
	public long getAlbumCount( );
	public long getAlbumArtistCount( );
	public long getGenreCount( );
	public long getSongCount( );
	public int getPlaycount( long TrackID );
	public float getSongRating( long TrackID );
	/**
	 * Maps between a file path, a track ID and a playable Uri; getSongUri is overloaded for both
	 * an ID and a File.
	 */
	public long getSongId( String FilePath );
	public Uri getSongUri( long TrackID );
	public Uri getSongUri( File SourceFile );
	public String getAlbumPath( Context TheContext, long AlbumID );
	

	/* 
	 * Methods that return Cursor adapters 
	 * 
	 */
	
	public MultiCursorAdapter getSongCursorAdapter( Context TheContext, Cursor TheCursor, boolean UseAlbumArt );
	/**
	 * Each adapter wraps a cursor the caller has already obtained, usually from the matching
	 * cursor method above.
	 */
	public MultiCursorAdapter getAlbumCursorAdapter( Context TheContext, Cursor TheCursor );
	public MultiCursorAdapter getArtistCursorAdapter( Context TheContext, Cursor TheCursor );
	public MultiCursorAdapter getGenreCursorAdapter( Context TheContext, Cursor TheCursor );

	
	/*
	 * Methods for retrieving simple lists of tracks and creating Track objects
	 * 
	 */
	
	public ITrack getTrack( Context TheContext, long TrackID );
	/**
	 * Returns one random track, while getRandomAlbum returns a whole album's tracks as a list.
	 */
	public ITrack getRandomTrack( Context TheContext );
	public ArrayList<ITrack> getRandomAlbum( Context TheContext );
	public ArrayList<ITrack> getTrackListFromAllSongs( Context TheContext );
	public ArrayList<ITrack> getTrackListFromSongSelection( Context TheContext, long TrackID );
	/**
	 * Overloads that take a Cursor build the list from the caller's cursor instead of querying by
	 * ID.
	 */
	public ArrayList<ITrack> getTrackListFromSongSelection( Context TheContext, Cursor TheCursor );
	public ArrayList<ITrack> getTrackListFromQuery( Context TheContext, int SearchType, String Select, String[] WhereVal );
	/**
	 * All widens the result beyond the artist's own tracks; the exact rule is up to the source.
	 */
	public ArrayList<ITrack> getTrackListFromArtistSelection( Context TheContext, long ArtistID, boolean All );
	public ArrayList<ITrack> getTrackListFromArtistSelection( Context TheContext, Cursor TheCursor );
	public ArrayList<ITrack> getTrackListFromAlbumSelection( Context TheContext, long AlbumID );
	public ArrayList<ITrack> getTrackListFromAlbumSelection( Context TheContext, Cursor TheCursor );
	public ArrayList<ITrack> getTrackListFromGenreSelection( Context TheContext, long GenreID );
	public ArrayList<ITrack> getTrackListFromGenreSelection( Context TheContext, Cursor TheCursor );
	
	
	/*
	 * Methods for the random album list
	 * 
	 */

	public void loadRandomAlbumList( final Context TheContext );
	/**
	 * Persists and restores the random album list through the Context; markAlbumPlayed records a
	 * played album and takes an int ID, unlike the long IDs used elsewhere.
	 */
	public void saveRandomAlbumList( final Context TheContext );
	public void markAlbumPlayed( int AlbumID );

}
