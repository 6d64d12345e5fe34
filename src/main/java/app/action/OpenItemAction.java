/*
 * Opens a detail screen for the playing track, chosen by the kind fixed at construction. On the io
 * scheduler, execute loads the related record by track id, posts its art through a DetailsArtEvent
 * where the branch has one, and then posts a NavigationEntry with the record written into its
 * arguments Bundle. Kinds 0 to 4 choose artist, album artist, album, genre and folder, matching
 * OpenItemCallback's positions. Any other kind, or a lookup that finds nothing, posts nothing, and
 * nothing comes back to the caller.
 */
package app.action;

import android.content.Context;
import android.os.Bundle;

import app.event.CurrentTrackEvent;
import app.event.DetailsArtEvent;
import app.library.dao.AlbumDao;
import app.media.Artist;
import app.media.Episode;
import app.media.Podcast;
import app.media.Release;
import app.media.Track2;
import app.menu2.SelectionSource;
import app.nav.screens.AlbumArtistDetailsAltPage;
import app.nav.screens.AlbumDetailsAltPage;
import app.nav.screens.ArtistDetailsSecondaryScreen;
import app.nav.screens.FileBrowserScreen;
import app.nav.screens.GenreDetailsPaneScreen;
import app.nav.screens.NavigationEntry;
import app.query.AlbumColumn;
import app.query.ArtistSearchColumn;
import kotlin.text.StringsKt;
import app.util5.AppUtils;
import app.collections.ArrayUtils;
import app.collections.ListUtils;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleMap;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import io.reactivex.schedulers.Schedulers;

public final class OpenItemAction implements MediaAction, SelectionSource {
    public final Context context;
    /**
     * Screen selector, read inside the mapper on each execute; the branches below give each
     * value's meaning.
     */
    public final int kind;

    public OpenItemAction(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void execute() {
        Track2 playable;
        CurrentTrackEvent currentTrackEvent = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        if (currentTrackEvent != null) {
            playable = currentTrackEvent.currentTrack;
        } else {
            playable = null;
        }
        // No sticky event or a null track ends the call before anything is scheduled.
        if (playable == null) {
            return;
        }
        Single just = Single.just(playable);
        Scheduler background = Schedulers.io();
        Single subscribeOn = just.subscribeOn(background);
        Function mapper = new Function() {
            @Override
            public final Object apply(Object playable) {
                Track2 track = (Track2) playable;
                OpenItemAction owner = OpenItemAction.this;
                Context context = owner.context;
                GMDatabase db = GMDatabase.getInstance(context);
                long trackId = track.id;
                int kind = owner.kind;
                // Stays null unless a branch finds its record, which is what suppresses the final
                // post.
                NavigationEntry action = null;
                Bundle bundle;
                if (kind != 0) {
                    if (kind != 1) {
                        if (kind != 2) {
                            if (kind != 3) {
                                if (kind == 4) {
                                    // Folder navigation needs no database row, so it is built for
                                    // every track.
                                    action = new FileBrowserScreen();
                                    bundle = new Bundle();
                                    // Example: "/CUE|/music/a.flac" loses its five-character
                                    // prefix and becomes "/music/a.flac", whose parent is
                                    // "/music"; a plain "/music/b.mp3" also yields "/music". A
                                    // path with no parent gives a null folder.
                                    String uri;
                                    // strip the cue sheet marker before taking the parent folder
                                    bundle.putString("folder",
                                            new File(StringsKt.startsWith(uri = track.filePath, "/CUE|", false) ? uri.substring(5) : uri).getParent());
                                    action.arguments = bundle;
                                }
                            } else {
                                // Kind 3 reads an Artist by track id from the search dao and
                                // writes it with writeGenre for GenreDetailsPaneScreen.
                                Artist artist = db.getSearchDao().findById(trackId);
                                if (artist != null) {
                                    action = new GenreDetailsPaneScreen();
                                    bundle = new Bundle();
                                    AppUtils.writeGenre(bundle, artist);
                                    action.arguments = bundle;
                                }
                            }
                        } else {
                            // Kind 2: blockingFirst waits, on this io thread, for the first list
                            // the album query emits, and the album is that list's first element.
                            Release album = (Release) ListUtils.first((List) AlbumDao.observeAlbums(db.getCacheDao(),
                                    ArrayUtils.listOf(new Object[]{AlbumColumn.ALBUM, ArtistSearchColumn.ARTIST}), trackId, null, 28).blockingFirst());
                            if (album != null) {
                                String art = album.coverUrl;
                                // Art is posted ahead of the screen entry; reordering these
                                // changes which event subscribers receive first.
                                EventBus.getDefault().post(new DetailsArtEvent(art));
                                action = new AlbumDetailsAltPage();
                                bundle = new Bundle();
                                AppUtils.writeAlbum(bundle, album);
                                action.arguments = bundle;
                            }
                        }
                    } else {
                        // Kind 1 reads a Podcast by track id from the genre dao, and its author
                        // string is what is posted as art.
                        Podcast podcast = db.getGenreDao().findAlbumById(trackId);
                        if (podcast != null) {
                            String art = podcast.author;
                            EventBus.getDefault().post(new DetailsArtEvent(art));
                            action = new AlbumArtistDetailsAltPage();
                            bundle = new Bundle();
                            AppUtils.writeAlbumArtist(bundle, podcast);
                            action.arguments = bundle;
                        }
                    }
                } else {
                    // Kind 0 reads an Episode by track id, and its description string is sent as
                    // the art.
                    Episode albumArtist = db.getGenreDao().findAlbumArtistById(trackId);
                    if (albumArtist != null) {
                        String art = albumArtist.description;
                        EventBus.getDefault().post(new DetailsArtEvent(art));
                        action = new ArtistDetailsSecondaryScreen();
                        bundle = new Bundle();
                        AppUtils.writeArtist(bundle, albumArtist);
                        action.arguments = bundle;
                    }
                }
                if (action != null) {
                    EventBus.getDefault().post(action);
                }
                return Unit.INSTANCE;
            }
        };
        // Observation stays on io as well, so every EventBus post here comes from a background
        // thread.
        Single observeOn = new SingleMap<>(subscribeOn, mapper).observeOn(background);
        Consumer onSuccess = Functions.emptyConsumer();
        Consumer onError = Functions.ON_ERROR_MISSING;
        // The Unit result is dropped, and failures go to RxJava's ON_ERROR_MISSING consumer.
        observeOn.subscribe(new ConsumerSingleObserver<>(onSuccess, onError));
    }

    @Override
    public final int getSelectedIndex() {
        // Shares the jump_to label with SortMenuAction.
        return R.string.jump_to;
    }

    @Override
    public final Integer getSelectedId() {
        return null;
    }
}
