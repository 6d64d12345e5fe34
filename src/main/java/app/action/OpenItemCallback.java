/*
 * Mapper that DialogSelectionHandler runs on an io thread. Given the playing track, it loads the
 * record for the chosen dialog position, posts its art, then posts a NavigationEntry carrying the
 * record in a Bundle. Positions 0 to 4 follow SortMenuAction's list order: artist, album artist,
 * album, genre, folder. Any other position, or a record that is not found, posts nothing. It
 * returns Unit, so the Single it feeds never fails on a null result.
 */
package app.action;

import android.content.Context;
import android.os.Bundle;

import app.event.DetailsArtEvent;
import app.library.dao.AlbumDao;
import app.media.Artist;
import app.media.Episode;
import app.media.Podcast;
import app.media.Release;
import app.media.Track2;
import app.nav.screens.AlbumArtistDetailsAltPage;
import app.nav.screens.AlbumDetailsAltPage;
import app.nav.screens.ArtistDetailsSecondaryScreen;
import app.nav.screens.FileBrowserScreen;
import app.nav.screens.GenreDetailsPaneScreen;
import app.nav.screens.NavigationEntry;
import app.query.AlbumColumn;
import app.query.ArtistSearchColumn;
import app.text.CueUtils;
import app.util5.AppUtils;
import app.collections.ArrayUtils;
import app.collections.ListUtils;

import prirelor.gmmp.data.database.GMDatabase;

import io.reactivex.functions.Function;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public final class OpenItemCallback<T, R> implements Function {
    public final Context context;
    public final int position;
    public final SortMenuAction sortMenu;

    public OpenItemCallback(Context context, int position, SortMenuAction sortMenu) {
        this.context = context;
        this.position = position;
        this.sortMenu = sortMenu;
    }

    @Override
    public final Object apply(Object obj) {
        Track2 track = (Track2) obj;
        GMDatabase database = GMDatabase.getInstance(this.context);
        long trackId = track.id;
        int position = this.position;
        NavigationEntry action = null;
        Bundle bundle;
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        if (position == 4) {
                            // Position 4 needs no lookup, so the folder screen opens for any
                            // track.
                            action = new FileBrowserScreen();
                            Bundle folderBundle = new Bundle();
                            // Example: for "/CUE|/music/a.flac", when hasCuePrefix reports true,
                            // substring(5) drops the five characters of "/CUE|", leaving
                            // "/music/a.flac" with parent "/music". A path with no parent gives a
                            // null folder.
                            String uri;
                            // strip the cue sheet marker before taking the parent folder
                            folderBundle.putString("folder",
                                    new File(CueUtils.hasCuePrefix(uri = track.filePath, "/CUE|") ? uri.substring(5) : uri).getParent());
                            action.arguments = folderBundle;
                        }
                    } else {
                        // Position 3 reads an Artist by track id from the search dao and writes it
                        // with writeGenre.
                        Artist genre = database.getSearchDao().findById(trackId);
                        if (genre != null) {
                            action = new GenreDetailsPaneScreen();
                            bundle = new Bundle();
                            AppUtils.writeGenre(bundle, genre);
                            action.arguments = bundle;
                        }
                    }
                } else {
                    // blockingFirst blocks the calling io thread until the album query emits its
                    // first list, and the album is that list's first element.
                    Release album2 = (Release) ListUtils.first((List) AlbumDao.observeAlbums(database.getCacheDao(),
                            ArrayUtils.listOf(new Object[]{AlbumColumn.ALBUM, ArtistSearchColumn.ARTIST}), trackId, null, 28).blockingFirst());
                    if (album2 != null) {
                        String url = album2.coverUrl;
                        EventBus.getDefault().post(new DetailsArtEvent(url));
                        action = new AlbumDetailsAltPage();
                        bundle = new Bundle();
                        AppUtils.writeAlbum(bundle, album2);
                        action.arguments = bundle;
                    }
                }
            } else {
                // Position 1 reads a Podcast from the genre dao, and its author string goes out as
                // the art.
                Podcast album = database.getGenreDao().findAlbumById(trackId);
                if (album != null) {
                    String art = album.author;
                    EventBus.getDefault().post(new DetailsArtEvent(art));
                    action = new AlbumArtistDetailsAltPage();
                    bundle = new Bundle();
                    AppUtils.writeAlbumArtist(bundle, album);
                    action.arguments = bundle;
                }
            }
        } else {
            // Position 0 reads an Episode, and its description string goes out as the art.
            Episode artist = database.getGenreDao().findAlbumArtistById(trackId);
            if (artist != null) {
                String art = artist.description;
                EventBus.getDefault().post(new DetailsArtEvent(art));
                action = new ArtistDetailsSecondaryScreen();
                bundle = new Bundle();
                AppUtils.writeArtist(bundle, artist);
                action.arguments = bundle;
            }
        }
        // Only a branch that found its record leaves action set.
        if (action != null) {
            EventBus.getDefault().post(action);
        }
        return Unit.INSTANCE;
    }
}
