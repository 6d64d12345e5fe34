package app.bookmark.settings;

import android.content.Context;

import app.library.dao.BookmarkDao;

import app.event.AlbumHolder;
import app.event.AlbumIndexEvent;
import app.event.BaseEventWrapper;
import app.event.CurrentTrackEvent;
import app.event.PlaylistHolder;


import prirelor.gmmp.data.database.GMDatabase;

import java.util.ArrayList;
import java.util.Set;

import kotlin.collections.EmptySet;
import kotlin.reflect.KProperty;

import app.playback.LifecycleCallbacks;

import app.util3.DebugLog;

import app.media.Track2;
import app.media.Playable;

import data.model.Checkpoint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import settings.AppPreferences;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import java.util.List;

/**
 * Keeps a stored value per track in the bookmark DAO. It listens on the default EventBus from
 * onStart until onStop. dao stays null until onCreate runs, so every method that reads the DAO
 * needs onCreate first.
 */
public final class FileFilter2 implements LifecycleCallbacks {
   public final BookmarkSettings prefs = new BookmarkSettings();

   /**
    * Volatile because the BACKGROUND subscriber and forgetTrack can write this on different
    * threads from the readers.
    */
   public volatile boolean pending;

   public BookmarkDao dao;

   /**
    * Returns the stored bookmark value of a bookmarked track. A track that is
    * not bookmarked has its record removed and yields zero.
    *
    * @param track the track to be checked
    * @return the stored value, or zero
    */
   /** The resume position stored for the track (the same as getCount). */
   public final int getResumePosition(final Playable track) {
      return getCount(track);
   }

   public final int getCount(final Playable track) {
      // isIgnored returns true when the track qualifies for a record, either by a rule or because
      // it already has one.
      if (isIgnored(track)) {
         // Tracked
         final Checkpoint checkpoint = this.dao.getBookmark(track.getId());
         if (checkpoint != null) {
            // A qualifying track with no record yet also falls through to zero.
            return checkpoint.retryCount;
         }
      }
      else {
         // Not tracked
         deleteRecord(track);
      }

      // Untracked
      return 0;
   }

   /**
    * Stores the value for the track, creating the record if needed.
    *
    * @param count the value to store
    * @param track the track to be set
    */
   public final void setCount(final int count, final Playable track) {
      // The existing record is reused when present, so d0 gets either the updated row or a new
      // one.
      final Checkpoint bookmark = createOrUpdate(count, track);

      dao.insertBookmark(bookmark);
   }

   /**
    * Remove a track's record.
    *
    * @param track the track to flush
    */
   public final void forgetTrack(final Playable track) {
      deleteRecord(track);

      // Cancel pending if deleted
      final CurrentTrackEvent currentTrack = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
      final Track2 playable = currentTrack != null ? currentTrack.currentTrack : null;

      // pending is cleared only when the forgotten track is the one in the sticky
      // CurrentTrackEvent.
      if (track.matches(playable)) {
         pending = false;
      }
   }

   public final void deleteRecord(final Playable track) {
      // Failures are logged and swallowed, so getCount and the event handlers carry on after a
      // failed delete.
      try {
         dao.deleteBySongId(track.getId());
      }
      catch (Throwable e) {
         DebugLog.error("safeRun", e.getMessage(), e);
      }
   }

   /**
    * Rules are tried in order and stop at the first match. An existing record makes the track
    * qualify even when every rule is off.
    */
   public final boolean isIgnored(final Playable track) {
      var ignored = false;

      // Check by extension
      if (prefs.getBookmarkM4b()) {
         // Only the "m4b" extension counts here.
         ignored = StringsKt.endsWith(track.getPath(), ".m4b", true);
      }

      // Check by filename
      if (!ignored) {
         final Set<String> folders = AppPreferences.getSharedPreferences().getStringSet("bookmarkSettings_folders", null);
         final List fileFilter = folders == null ? CollectionsKt.emptyList() : CollectionsKt.filterNotNull(folders);
         for (final Object filter : fileFilter) {
            if (StringsKt.startsWith(track.getPath(), (String) filter, false)) {
               ignored = true;
               break;
            }
         }
      }

      // Check duration
      if (!ignored && prefs.getAutoLongTrack()) {
         final var duration = track.getDuration();
         // The setting is in minutes, so 30 becomes 1800. This only holds if getDuration is in
         // seconds.
         final var length = prefs.getAutoLongTrackLength() * 60; // Seconds in a minute
         // The limit is inclusive: a track exactly at the limit qualifies.
         ignored = duration >= length;
      }

      final Set emptyPaths = EmptySet.INSTANCE;

      // Check podcasts
      if (!ignored && prefs.getBookmarkPodcasts()) {
         Set<String> filter = AppPreferences.getSharedPreferences().getStringSet(this.prefs.podcastPaths.key, emptyPaths);
         // A null set is treated as empty, so the loop below never sees null.
         if (filter == null) {
            filter = emptyPaths;
         }
         for (final String podcastPath : filter) {
            if (StringsKt.startsWith(track.getPath(), podcastPath, false)) {
               ignored = true;
               break;
            }
         }
      }

      // Check audiobooks
      if (!ignored && prefs.getBookmarkAudiobooks()) {
         Set<String> filter = AppPreferences.getSharedPreferences().getStringSet(this.prefs.audiobookPaths.key, emptyPaths);
         if (filter == null) {
            filter = emptyPaths;
         }
         for (final String audiobookPath : filter) {
            if (StringsKt.startsWith(track.getPath(), audiobookPath, false)) {
               ignored = true;
               break;
            }
         }
      }

      // Check bookmark
      if (!ignored) {
         // This check comes last so a track that was bookmarked earlier keeps qualifying after its
         // rules are turned off.
         final var bookmark = this.dao.getBookmark(track.getId());
         ignored = bookmark != null;
      }

      return ignored;
   }

   /**
    * Does not persist the record; setCount stores the result.
    */
   private Checkpoint createOrUpdate(final int count, final Playable track) {
      Checkpoint bookmark = this.dao.getBookmark(track.getId());
      if (bookmark != null) {
         bookmark.retryCount = count;
      }
      else {
         bookmark = new Checkpoint(track.getId(), count);
      }

      return bookmark;
   }

   /**
    * Stores the event's value for its track if the track is bookmarked.
    *
    * @param event the event to handle
    */
   @Subscribe(threadMode = ThreadMode.POSTING, priority = 99, sticky = false)
   public final void onEvent(final AlbumIndexEvent event) {
      final var album = event.album;
      // Only qualifying tracks get the event's index stored.
      if (isIgnored(album)) {
         setCount(event.index, album);
      }
   }

   /**
    * Marks the state as pending when the current track has a record.
    *
    * @param event the event to handle
    */
   @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 0, sticky = true)
   public final void onEvent(final CurrentTrackEvent event) {

      // Sticky, so the last CurrentTrackEvent is delivered on registration. BACKGROUND keeps the
      // DAO lookup off the main thread.
      final var currentTrack = event.currentTrack;
      final var bookmark = this.dao.getBookmark(currentTrack.getId());

      pending = bookmark != null;
   }

   /**
    * Removes the record of the event's track.
    *
    * @param event the event to handle
    */
   @Subscribe(threadMode = ThreadMode.POSTING, priority = 99, sticky = false)
   public final void onEvent(final AlbumHolder event) {
      final var album = event.album;
      // Unlike forgetTrack, this leaves pending unchanged.
      deleteRecord(album);
   }

   /**
    * Forgets the event's track.
    *
    * @param event the event to handle
    */
   @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 0, sticky = false)
   public final void onEvent(final PlaylistHolder event) {
      final var playlist = event.playlist;
      forgetTrack(playlist);
   }

   /**
    * Always throws.
    *
    * @param event the event to handle
    */
   @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 0, sticky = false)
   public final void onEvent(final BaseEventWrapper event) {
      // throw null raises a NullPointerException on the delivering thread.
      throw null;
   }

   /**
    * Opens the database if needed and takes its bookmark DAO.
    *
    * @param context the context
    */
   @Override
   public final void onCreate(final Context context) {
      // The database is built once and shared through GMDatabase.instance.
      GMDatabase db = GMDatabase.getInstance(context);

      this.dao = db.getTrackDao();
   }

   /**
    * Does nothing.
    *
    * @param context the context
    */
   @Override
   public final void onDestroy(final Context context) {
      // Unused
   }

   /**
    * Registers with the event bus.
    *
    * @param context the context
    */
   @Override
   public final void onStart(final Context context) {
      final EventBus eventBus = EventBus.getDefault();
      eventBus.register(this);
      eventBus.postSticky(this);
   }

   /**
    * Removes this from the sticky events and unregisters from the event bus.
    *
    * @param context the context
    */
   @Override
   public final void onStop(final Context context) {
      final var eventBus = EventBus.getDefault();
      eventBus.removeStickyEvent(this);
      eventBus.unregister(this);
   }
}
