/*
 * Mirrors the player's current track and play state to other apps through broadcast intents, and
 * answers play-status requests. The service lifecycle drives it: onStart subscribes to EventBus,
 * seeds the track from the sticky CurrentTrackEvent and registers for requests; onStop undoes
 * both; onDestroy drops the service, after which nothing is sent. CurrentTrackEvent swaps the
 * track, and SeekPosition events move between start, resume, pause and stop. Each transition fans
 * out to up to four intent families, each gated by its own lazily loaded preference. pendingStart
 * decides whether a play event is a fresh start or a resume.
 */
package app.scrobble;

import kotlin.LazyKt;

import app.media.Playable;
import app.media.Track2;

import app.callbacks.DspDefaultsSupplier;
import app.callbacks.NowPlayingDefaultsSupplier;
import app.callbacks.PlayerDefaultsSupplier;

import app.folderbrowser.DefaultPrefsFirst;
import app.folderbrowser.DefaultPrefsSecond;

import app.scanner.NotificationHelper;

import app.event.CurrentTrackEvent;
import app.event.SeekPosition;

import app.helpers.LogTagged;
import app.helpers.TextUtils2;

import app.actions.ResourceUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import prirelor.gmmp.playback.service.MusicService;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import kotlin.collections.CollectionsKt;

import app.playback.LifecycleCallbacks;

import app.tags.AudioTagCache;

import app.util3.DebugLog;

import app.util.AppUtils;

import optional.Preference2;

import kotlin.text.StringsKt;
import kotlin.Lazy;

public final class ScrobbleReceiver extends BroadcastReceiver implements LifecycleCallbacks, LogTagged {
   /**
    * Each of these four lazies yields a Preference2 whose Boolean value gates one family of
    * broadcasts. In order they gate sendAslfmState, sendScrobblerStatus, sendTaskerUpdate, and the
    * com.android.music intents, including onReceive replies.
    */
   public final Lazy aslfmEnabled$delegate;
   public final Lazy scrobblerStatusEnabled$delegate;
   public final Lazy taskerEnabled$delegate;
   public final Lazy androidMusicEnabled$delegate;
   /**
    * The track every broadcast describes; while it is null, every transition method sends nothing.
    * Only onStart and non-refresh CurrentTrackEvents replace it.
    */
   public Track2 currentTrack;
   /**
    * Context used to send and register; onDestroy nulls it, after which all sends and replies are
    * skipped.
    */
   public MusicService service;
   /**
    * True until startScrobble runs for the current track and set again for each new track. The
    * next play event then sends a full start, including metachanged, instead of a resume.
    */
   public boolean pendingStart;

   public ScrobbleReceiver(MusicService service) {
      super();
      this.service = service;
      this.aslfmEnabled$delegate = LazyKt.lazy(new PlayerDefaultsSupplier(11));
      this.scrobblerStatusEnabled$delegate = LazyKt.lazy(new DspDefaultsSupplier(12));
      this.taskerEnabled$delegate = LazyKt.lazy(new NowPlayingDefaultsSupplier(12));
      this.androidMusicEnabled$delegate = LazyKt.lazy(new DefaultPrefsFirst(10));
      LazyKt.lazy(new DefaultPrefsSecond(10));
      // Starts pending so that the first play event after construction is treated as a start
      // rather than a resume.
      this.pendingStart = true;
   }

   /**
    * Builds one action bundle for the ACTION_TASK intent: action code 547, the variable name in
    * arg:1, its value in arg:2, and three false flags. sendTaskerUpdate sends six of these, one
    * per variable.
    */
   public static Bundle buildBundle(String variable, String value) {
      Bundle bundle = new Bundle();
      bundle.putInt("action", 547);
      bundle.putString("arg:1", variable);
      bundle.putString("arg:2", value);
      bundle.putBoolean("arg:3", false);
      bundle.putBoolean("arg:4", false);
      bundle.putBoolean("arg:5", false);
      return bundle;
   }

   // For a comma-separated artist, use the first artist from the file's own tags when available.
   public static String primaryArtist(String path, String artist) {
      // Tags are read only when the artist contains a comma. For example, artist "A, B" with file
      // tag "A;B" gives "A", while an empty tag, or a split with no first part, keeps "A, B".
      if (StringsKt.contains(artist, ',', false)) {
         String tagArtist = AudioTagCache.getTag(path).getArtist();
         // An empty tag counts as no tag, so the passed artist is kept.
         if (tagArtist.length() <= 0) {
            tagArtist = null;
         }

         if (tagArtist != null) {
            String firstArtist = (String)CollectionsKt.firstOrNull(TextUtils2.splitNonEmpty(tagArtist, ";"));
            if (firstArtist != null) {
               return firstArtist;
            }
         }
      }

      return artist;
   }

   /**
    * Sends completion for the current track: state 3 to the aslfm receiver and playbackcomplete to
    * com.android.music listeners. It runs on a stop and for the outgoing track on each track
    * change; the scrobbler-status and tasker receivers get nothing here.
    */
   public final void scrobbleComplete() {
      Track2 track = this.currentTrack;
      if (track != null) {
         AppUtils.logDebug(this, "Scrobble Complete");
         if ((Boolean)((Preference2)this.aslfmEnabled$delegate.getValue()).getValue()) {
            this.sendAslfmState(3, track);
         }

         if ((Boolean)((Preference2)this.androidMusicEnabled$delegate.getValue()).getValue()) {
            Context service = this.service;
            if (service != null) {
               Intent intent = new Intent("com.android.music.playbackcomplete");
               intent.putExtra("artist", primaryArtist(track.filePath, track.artist));
               intent.putExtra("track", track.name);
               intent.putExtra("album", track.album);
               intent.putExtra("prirelor.gmmp", true);
               service.sendBroadcast(intent);
            }
         }
      }
   }

   /**
    * Sends a stopped or paused state. For both playstate values the aslfm intent gets state 2, and
    * scrobbler status and playstatechanged get playing=false. Only the tasker update passes
    * playstate on, where 0 maps to STOPPED and 1 to PAUSED.
    */
   public final void stopScrobble(int playstate) {
      Track2 track = this.currentTrack;
      if (track != null) {
         if ((Boolean)((Preference2)this.aslfmEnabled$delegate.getValue()).getValue()) {
            this.sendAslfmState(2, track);
         }

         if ((Boolean)((Preference2)this.scrobblerStatusEnabled$delegate.getValue()).getValue()) {
            this.sendScrobblerStatus(track, false);
         }

         if ((Boolean)((Preference2)this.taskerEnabled$delegate.getValue()).getValue()) {
            this.sendTaskerUpdate(playstate, track);
         }

         if ((Boolean)((Preference2)this.androidMusicEnabled$delegate.getValue()).getValue()) {
            this.sendPlayStateChanged(track, false);
         }
      }
   }

   /**
    * Sends a fresh start for the current track: aslfm state 0, scrobbler status playing, tasker
    * PLAYING, and playstatechanged plus metachanged. pendingStart is cleared first, even when no
    * track is set, so a later play event for the same track is sent as a resume.
    */
   public final void startScrobble() {
      AppUtils.logDebug(this, "Scrobble Play");
      this.pendingStart = false;
      Track2 track = this.currentTrack;
      if (track != null) {
         if ((Boolean)((Preference2)this.aslfmEnabled$delegate.getValue()).getValue()) {
            this.sendAslfmState(0, track);
         }

         if ((Boolean)((Preference2)this.scrobblerStatusEnabled$delegate.getValue()).getValue()) {
            this.sendScrobblerStatus(track, true);
         }

         if ((Boolean)((Preference2)this.taskerEnabled$delegate.getValue()).getValue()) {
            this.sendTaskerUpdate(2, track);
         }

         if ((Boolean)((Preference2)this.androidMusicEnabled$delegate.getValue()).getValue()) {
            this.sendPlayStateChanged(track, true);
            MusicService service = this.service;
            if (service != null) {
               Intent intent = new Intent("com.android.music.metachanged");
               intent.putExtra("artist", primaryArtist(track.filePath, track.artist));
               intent.putExtra("track", track.name);
               // Duration goes out as the raw value widened to long, whereas sendScrobblerStatus
               // and sendAslfmState divide it by 1000.
               intent.putExtra("duration", (long)track.duration);
               intent.putExtra("album", track.album);
               String albumArtPath = track.getLyrics(); // the album_art column (positional)
               if (albumArtPath != null) {
                  intent.putExtra("album_art_path", albumArtPath);
               }

               intent.putExtra("prirelor.gmmp", true);
               // Position is read from the service at send time, so it reflects playback at the
               // moment of the broadcast.
               intent.putExtra("position", (long)service.getCurrentPosition());
               intent.putExtra("scrobbling_source", "prirelor.gmmp");
               service.sendBroadcast(intent);
            }
         }
      }
   }

   /**
    * With playing=false, only the flag and the package marker are sent; track fields are added
    * only while playing. secs uses integer division, so a duration of 215999 becomes 215.
    */
   public final void sendScrobblerStatus(Playable track, boolean playing) {
      MusicService service = this.service;
      if (service != null) {
         Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
         intent.putExtra("playing", playing);
         if (playing) {
            intent.putExtra("source", "P");
            intent.putExtra("artist", primaryArtist(track.getPath(), track.getArtist()));
            intent.putExtra("track", track.getName());
            intent.putExtra("secs", track.getDuration() / 1000);
            intent.putExtra("album", track.getAlbum());
            intent.putExtra("tracknumber", track.getTrackNo());
         }

         intent.putExtra("prirelor.gmmp", true);
         service.sendBroadcast(intent);
      }
   }

   /**
    * playstate is passed through unchanged: 0 from startScrobble, 1 on resume, 2 from
    * stopScrobble, and 3 from scrobbleComplete. Duration is divided by 1000 with truncation, as in
    * sendScrobblerStatus.
    */
   public final void sendAslfmState(int playstate, Playable track) {
      MusicService service = this.service;
      if (service != null) {
         Intent intent = new Intent("com.adam.aslfms.notify.playstatechanged");
         intent.putExtra("app-name", "Example Audio App");
         intent.putExtra("app-package", "prirelor.gmmp");
         intent.putExtra("state", playstate);
         intent.putExtra("source", "P");
         intent.putExtra("artist", primaryArtist(track.getPath(), track.getArtist()));
         intent.putExtra("track", track.getName());
         intent.putExtra("duration", track.getDuration() / 1000);
         intent.putExtra("album", track.getAlbum());
         intent.putExtra("track-number", track.getTrackNo());
         intent.putExtra("prirelor.gmmp", true);
         service.sendBroadcast(intent);
      }
   }

   /**
    * Packs six variables into the action1 to action6 bundles for the task named gm_set_track:
    * track, album, artist, track number, play state and file path.
    */
   public final void sendTaskerUpdate(int playstate, Playable track) {
      MusicService service = this.service;
      if (service != null) {
         Intent intent = new Intent("net.dinglisch.android.tasker.ACTION_TASK");
         intent.putExtra("version_number", "1.1");
         intent.putExtra("task_name", "gm_set_track");
         intent.putExtra("action1", buildBundle("%MTRACK", track.getName()));
         intent.putExtra("action2", buildBundle("%MALBUM", track.getAlbum()));
         intent.putExtra("action3", buildBundle("%MARTIST", primaryArtist(track.getPath(), track.getArtist())));
         intent.putExtra("action4", buildBundle("%MTRACKNO", String.valueOf(track.getTrackNo())));
         String state;
         // Any playstate other than 0 or 1 maps to PLAYING, so an unexpected code still reports
         // playback.
         switch(playstate) {
         case 0:
            state = "STOPPED";
            break;
         case 1:
            state = "PAUSED";
            break;
         case 2:
            state = "PLAYING";
            break;
         default:
            state = "PLAYING";
            break;
         }

         intent.putExtra("action5", buildBundle("%MPLAYSTATE", state));
         intent.putExtra("action6", buildBundle("%MPLAYINGFILE", track.getPath()));
         intent.setData(Uri.parse("id:GMMP"));
         service.sendBroadcast(intent);
      }
   }

   /**
    * Nothing is set up here; subscriptions and receiver registration happen in onStart.
    */
   @Override
   public final void onCreate(Context context) {
   }

   @Override
   public final String getLogTag() {
      return LogTagged.LogTagDefaults.getLogTag(this);
   }

   /**
    * Sends playstatechanged with the given flag. Duration and position are put as longs, and
    * album_art_path is added only when track.getLyrics() is non-null.
    */
   public final void sendPlayStateChanged(Playable track, boolean playing) {
      MusicService service = this.service;
      if (service != null) {
         Intent intent = new Intent("com.android.music.playstatechanged");
         intent.putExtra("playing", playing);
         intent.putExtra("artist", primaryArtist(track.getPath(), track.getArtist()));
         intent.putExtra("track", track.getName());
         intent.putExtra("duration", (long)track.getDuration());
         intent.putExtra("album", track.getAlbum());
         String albumArtPath = track.getLyrics(); // the album_art column (positional)
         if (albumArtPath != null) {
            intent.putExtra("album_art_path", albumArtPath);
         }

         intent.putExtra("prirelor.gmmp", true);
         intent.putExtra("position", (long)service.getCurrentPosition());
         intent.putExtra("scrobbling_source", "prirelor.gmmp");
         service.sendBroadcast(intent);
      }
   }

   /**
    * EventBus calls this on a background thread. Position 0 sends a stop and then a completion,
    * and 1 sends a pause. Any other value plays: as a start when pendingStart is set, otherwise as
    * a resume that sends aslfm state 1 and skips metachanged.
    */
   @Subscribe(threadMode = ThreadMode.BACKGROUND)
   public final void onEvent(SeekPosition event) {
      switch(event.position) {
      case 0:
         AppUtils.logDebug(this, "Scrobble Stop");
         this.stopScrobble(0);
         this.scrobbleComplete();
         break;
      case 1:
         AppUtils.logDebug(this, "Scrobble Pause");
         this.stopScrobble(1);
         break;
      default:
         if (this.pendingStart) {
            this.startScrobble();
         } else {
            AppUtils.logDebug(this, "Scrobble Resume");
            Track2 track = this.currentTrack;
            if (track != null) {
               if ((Boolean)((Preference2)this.aslfmEnabled$delegate.getValue()).getValue()) {
                  this.sendAslfmState(1, track);
               }

               if ((Boolean)((Preference2)this.scrobblerStatusEnabled$delegate.getValue()).getValue()) {
                  this.sendScrobblerStatus(track, true);
               }

               if ((Boolean)((Preference2)this.taskerEnabled$delegate.getValue()).getValue()) {
                  this.sendTaskerUpdate(2, track);
               }

               if ((Boolean)((Preference2)this.androidMusicEnabled$delegate.getValue()).getValue()) {
                  this.sendPlayStateChanged(track, true);
               }
            }
         }
      }
   }

   @Subscribe(threadMode = ThreadMode.BACKGROUND)
   public final void onEvent(CurrentTrackEvent event) {
      // Refresh-only events leave the track and pendingStart untouched.
      if (!event.refreshOnly) {
         Track2 previousTrack = this.currentTrack;
         boolean hadTrack = previousTrack != null;
         // The outgoing track is completed before currentTrack is replaced, so the completion
         // describes the old track.
         if (hadTrack) {
            this.scrobbleComplete();
         }

         this.currentTrack = event.currentTrack;
         this.pendingStart = true;
         // The current play state is replayed for the new track only when a track was already set.
         // For the first track nothing is sent until a SeekPosition event arrives, and that event
         // then sees pendingStart and starts.
         if (hadTrack) {
            // Mirrors the switch in onEvent(SeekPosition), except that the default branch always
            // starts, because pendingStart was just set; code 0 sends a stop and a completion for
            // the new track.
            switch(SeekPosition.getPosition()) {
            case 0:
               AppUtils.logDebug(this, "Scrobble Stop");
               this.stopScrobble(0);
               this.scrobbleComplete();
               break;
            case 1:
               AppUtils.logDebug(this, "Scrobble Pause");
               this.stopScrobble(1);
               break;
            default:
               this.startScrobble();
            }
         }
      }
   }

   // Answers play status requests from other apps.
   @Override
   public void onReceive(Context context, Intent intent) {
      // Replies only when the com.android.music preference is on and both a service and a track
      // are set; otherwise the request is ignored.
      if ((Boolean)((Preference2)this.androidMusicEnabled$delegate.getValue()).getValue()) {
         MusicService service = this.service;
         Track2 track = this.currentTrack;
         if (service != null && track != null) {
            boolean playing = false;
            // Only position code 2 counts as playing here, whereas onEvent(SeekPosition) treats
            // any code other than 0 and 1 as play.
            if (SeekPosition.getPosition() == 2) {
               playing = true;
            }

            int position = service.getCurrentPosition();
            Context service2 = this.service;
            if (service2 != null) {
               Intent response = new Intent("com.android.music.playstatusresponse");
               response.putExtra("playing", playing);
               response.putExtra("artist", primaryArtist(track.filePath, track.artist));
               response.putExtra("track", track.name);
               // Duration and position are put as ints here, whereas sendPlayStateChanged and
               // metachanged put longs.
               response.putExtra("duration", track.duration);
               response.putExtra("album", track.album);
               response.putExtra("position", position);
               response.putExtra("prirelor.gmmp", true);
               service2.sendBroadcast(response);
            }
         }
      }
   }

   @Override
   public final void onStart(Context context) {
      // Registration comes first, and then the sticky CurrentTrackEvent is read by hand. The
      // subscriber methods are not sticky, so registration alone would not deliver it.
      EventBus.getDefault().register(this);
      CurrentTrackEvent event = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
      // With no sticky event the track becomes null, and broadcasts wait for the next
      // CurrentTrackEvent; pendingStart is not reset here.
      this.currentTrack = event != null ? event.currentTrack : null;
      MusicService service = this.service;
      if (service != null) {
         IntentFilter filter = new IntentFilter("com.android.music.playstatusrequest");
         // On SDK 34 and above registration goes through NotificationHelper; otherwise
         // ContextCompat is called with flag value 3.
         if (ResourceUtils.isAtLeastSdk(34)) {
            NotificationHelper.registerReceiver(service, this, filter);
         } else {
            ContextCompat.registerReceiver(service, this, filter, 3);
         }
      }
   }

   @Override
   public final void onStop(Context context) {
      // onStop must run before onDestroy, because once service is null the receiver can no longer
      // be unregistered.
      EventBus.getDefault().unregister(this);

      // unregisterReceiver throws when the receiver was never registered, for example after an
      // onStart that had no service. The error is logged under "safeRun" instead of propagating.
      try {
         Context service = this.service;
         if (service != null) {
            service.unregisterReceiver(this);
         }
      } catch (Throwable e) {
         DebugLog.logErrorWithCause("safeRun", e.getMessage(), e);
      }

   }

   @Override
   public final void onDestroy(Context context) {
      // After this, every send method and onReceive return without broadcasting. The EventBus
      // subscription is untouched, so onStop must still be called to remove it.
      this.service = null;
   }
}
