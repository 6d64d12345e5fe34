/*
 * Runnable over a list of Playable tracks that either opens the tag editor for them or enqueues
 * their deletion, as kind decides. Any non-zero kind builds prefilled tag fields and parallel file
 * and id lists, posts them sticky on the EventBus, then navigates to the tag editor screen. Kind 0
 * queues file deletion work followed by id-based delete requests as one chain.
 */
package app.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.files.FileEntry;
import app.media.Playable;
import app.nav.screens.TagEditorScreen;
import app.tageditor.TagEditorItem;
import app.tageditor.TagEditorSelectedFiles;
import org.greenrobot.eventbus.EventBus;
import kotlin.collections.CollectionsKt;
import prirelor.gmmp.R;

public final class TrackTagUpdateTask implements Runnable {
  public final int kind;
  public final ArrayList tracks;

  public TrackTagUpdateTask(final int kind, final ArrayList tracks) {
    this.kind = kind;
    this.tracks = tracks;
  }

  @Override
  public final void run() {
    ArrayList tracks = this.tracks;
    if (this.kind != 0) {
      ArrayList artists = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
      Iterator artistIterator = tracks.iterator();

      while(artistIterator.hasNext()) {
        String artist = ((Playable)artistIterator.next()).getArtist();
        artists.add(artist);
      }

      // Artists [A, A, A] give [A] after distinct, so the field is prefilled with A; [A, B] or an
      // empty selection give an empty field.
      List distinctArtists = CollectionsKt.distinct(artists);
      ArrayList albums = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));

      String album;
      for(Iterator albumIterator = tracks.iterator(); albumIterator.hasNext(); albums.add(album)) {
        album = ((Playable)albumIterator.next()).getAlbum();
      }

      List distinctAlbums = CollectionsKt.distinct(albums);
      // Artist and album are prefilled only when all selected tracks share the same value.
      List items = CollectionsKt.listOf(new TagEditorItem[]{new TagEditorItem("artist", R.id.tag_artist, distinctArtists.size() == 1 ? (String)distinctArtists.get(0) : ""), new TagEditorItem("albumArtist", R.id.tag_album_artist, ""), new TagEditorItem("album", R.id.tag_album, distinctAlbums.size() == 1 ? (String)distinctAlbums.get(0) : ""), new TagEditorItem("genre", R.id.tag_genre, ""), new TagEditorItem("year", R.id.tag_year, "")});
      EventBus eventBus = EventBus.getDefault();
      ArrayList files = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
      Iterator fileIterator = tracks.iterator();

      while(fileIterator.hasNext()) {
        String path = ((Playable)fileIterator.next()).getPath();
        files.add(new FileEntry(new File(path), null));
      }

      // ids follows the same iteration order as files, so index i in each list refers to the same
      // track.
      ArrayList<Long> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tracks, 10));
      Iterator idIterator = tracks.iterator();

      while(idIterator.hasNext()) {
        ids.add(Long.valueOf(((Playable)idIterator.next()).getId()));
      }

      // EventBus keeps a sticky post, so a subscriber that registers after the screen event still
      // receives the selection.
      eventBus.postSticky(new TagEditorSelectedFiles((List)files, (List)ids, items));
      eventBus.post(new TagEditorScreen(0));
    } else {
      List workRequests = FileDeleteActions.buildFileDeleteWork(tracks);
      ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(tracks, 10));
      Iterator idIterator = tracks.iterator();
      while(idIterator.hasNext()) {
        ids.add(Long.valueOf(((Playable)idIterator.next()).getId()));
      }
      List deleteRequests = FileDeleteActions.buildTrackDeleteRequests(ids);
      // The flattened list puts the file deletion work ahead of the id-based delete requests.
      FileDeleteActions.enqueueWorkChain(CollectionsKt.flatten((Iterable) CollectionsKt.listOf(new List[]{workRequests, deleteRequests})));
    }
  }
}
