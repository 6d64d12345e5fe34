package app.bottomnav2

import android.content.Context
import androidx.palette.graphics.Palette
import androidx.sqlite.SQLiteStatement
import app.background.PaletteBackgroundLoader
import app.gesture.GestureBinder
import app.library.dao.AlbumDaoImpl
import app.library.dao.ArtistDao
import app.library.dao.GenreDaoImpl
import app.library.dao.PlaylistFileDaoImpl
import data.model.Album
import data.model.Setting
import data.model.Track
import app.list.ListItem
import data.model.Release
import app.player3.ContextProvider
import app.player3.GestureController

/*
 * The members GestureActionHandler calls on its targets, under the names it uses.
 */

/** Binds the controller's gestures to the host view, for the gesture key and the offset given. */
internal fun GestureController.applyGesturesFull(context: Context?, host: ContextProvider?, binder: ListItem?, prefix: String, offset: Int) =
    GestureController.GestureHelper.applyGesturesFull(this, context, host, binder as GestureBinder?, prefix, offset)

/** Reads the genre of the statement's current row. */
internal fun GenreDaoImpl.readGenre(statement: SQLiteStatement): Release? = GenreDaoImpl.readAlbumfilese(statement)

internal fun PaletteBackgroundLoader.pickFallbackColor(palette: Palette): Int =
    PaletteBackgroundLoader.pickFallbackColor(this, palette)

internal fun PaletteBackgroundLoader.pickAccentColor(palette: Palette, fallbackColor: Int): Int =
    PaletteBackgroundLoader.pickAccentColor(this, palette, fallbackColor)

/** Reads the album of the statement's current row. */
internal fun AlbumDaoImpl.readAlbum(statement: SQLiteStatement): Album? = AlbumDaoImpl.cursorToAlbum(statement)

/** Reads the artist of the statement's current row. */
internal fun ArtistDao.readArtist(statement: SQLiteStatement): Track? = ArtistDao.artistFromCursor(statement)

/** Reads the playlist file entry of the statement's current row. */
internal fun PlaylistFileDaoImpl.readPlaylistFile(statement: SQLiteStatement): Setting? =
    PlaylistFileDaoImpl.readPlaylistFiles(statement)
