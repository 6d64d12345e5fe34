/*
 * A Runnable that chooses one job by kind and casts its payload to the type that job needs, so a
 * payload of the wrong type throws ClassCastException. Kind 0 completes a completion with true,
 * and kind 1 tidies the native ad cache queues. Kind 2 runs the load timeout handling on an
 * operation state, and kind 3 completes a handle with null. Kind 4 posts a lyric provider load
 * event built from a string. Any other kind collects changed tag fields from the editor view and
 * sends them to be written in the background.
 */
package tasks;

import app.functions.ActionFunction;


import misc.NativeAdCacheItem;
import misc.TaskQueues;

import app.coroutine.CompletionHandle;

import app.event.TrackDao;
import app.event.LoadLyricProvidersEvent;

import app.helpers.ObservableUtils;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;

import androidx.work.Data;

import org.greenrobot.eventbus.EventBus;

import com.unity3d.services.ads.operation.load.LoadModuleDecoratorTimeout;
import com.unity3d.services.ads.operation.load.LoadOperationState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import collections.MapBuilder;

import io.reactivex.rxjava3.schedulers.Schedulers;


import app.tageditor.TagEditorLoader;
import app.tageditor.TagEditState;
import app.tageditor.TagEditView;
import app.tageditor.TagEditorItem;
import app.tageditor.TagWriteMapper;

import kotlin.Pair;
import prirelor.gmmp.R;

public final class TaskDispatcher implements Runnable {
   public final int kind;
   public final Object payload;

   public TaskDispatcher(Object payload, int kind) {
      this.kind = kind;
      this.payload = payload;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      long time;
      long interval;
      // Kind 0 hands the payload's completion the value true.
      if (kind != 0) {
         if (kind == 1) {
            TaskQueues queues = (TaskQueues)this.payload;
            ConcurrentLinkedDeque first = queues.queueFirst;
            NativeAdCacheItem item = (NativeAdCacheItem)first.peek();
            ConcurrentLinkedDeque third = queues.queueThird;
            if (item != null) {
               // The age in milliseconds is the current time less the head item's cache time; only
               // the head is checked, so at most one item expires per run.
               time = Calendar.getInstance().getTime().getTime() - item.getCacheTime();
               // For example, an item cached 2,500,000 ms ago is over the 2,400,000 ms limit, so
               // it moves to the third queue and is destroyed by the loop below in this same run.
               if (time > 2400000L) {
                  item = (NativeAdCacheItem)first.poll();
                  if (item != null) {
                     third.addLast(item);
                  }
               }
            }

            int size = first.size();
            if (size < 0) {
               time = Calendar.getInstance().getTime().getTime();
               interval = 1000L;
               if (size != 0) {
                  interval = 5000L;
               }

               if (time > interval && time - queues.sequence >= interval) {
                  queues.sequence = time;
               }
            }

            // Each item in the second queue is removed and destroyed until poll returns null.
            if (queues.queueFirst.size() >= 0) {
               ConcurrentLinkedDeque second = queues.queueSecond;

               NativeAdCacheItem pending;
               do {
                  pending = (NativeAdCacheItem)second.poll();
                  if (pending == null) {
                     break;
                  }

                  pending.destroy();
               } while(true);
            }

            // Destroys everything in the third queue, including any item just expired, and ends
            // run once the queue is empty.
            while(true) {
               NativeAdCacheItem stale = (NativeAdCacheItem)third.poll();
               if (stale == null) {
                  return;
               }

               stale.destroy();
            }
         } else if (kind != 2) {
            if (kind != 3) {
               if (kind != 4) {
                  TagEditorLoader loader = (TagEditorLoader)this.payload;
                  TagEditView view;
                  // Without a view nothing is read or written.
                  if ((view = loader.view) != null) {
                     Data.Builder builder = new Data.Builder();
                     TagEditState state = loader.state;
                     Iterable fields = state.fields;
                     ArrayList changes = new ArrayList();
                     Iterator iterator = fields.iterator();

                     while(iterator.hasNext()) {
                        TagEditorItem item = (TagEditorItem)iterator.next();
                        String label = view.fieldLabel(item.getId());
                        Pair change;
                        // Only fields whose on-screen text differs from the stored value become
                        // (key, new text) pairs, so an unedited field is left out of the write.
                        if (label.equals(item.getValue())) {
                           change = null;
                        } else {
                           change = new Pair(item.getKey(), label);
                        }

                        if (change != null) {
                           changes.add(change);
                        }
                     }

                     // The linked map keeps the changes in field order.
                     LinkedHashMap values = MapBuilder.toLinkedMap(MapBuilder.copyOf(changes));
                     int type = state.type;
                     // Type 1 fills artist sort fields, 2 album artist, 4 links album and album
                     // artist, and 6 composer.
                     if (type != 1) {
                        if (type != 2) {
                           if (type != 4) {
                              if (type == 6) {
                                 TagEditorLoader.Companion.fillSortFields(builder, view, values, "composer", "composerSort", R.id.tag_composer, R.id.tagComposerSort);
                              }
                           } else if (values.containsKey("albumArtist")) {
                              values.put("album", view.fieldLabel(R.id.tag_album));
                           } else if (values.containsKey("album")) {
                              values.put("albumArtist", view.fieldLabel(R.id.tag_album_artist));
                           }
                        } else {
                           TagEditorLoader.Companion.fillSortFields(builder, view, values, "albumArtist", "albumArtistSort", R.id.tag_album_artist, R.id.tagAlbumArtistSort);
                        }
                     } else {
                        TagEditorLoader.Companion.fillSortFields(builder, view, values, "artist", "artistSort", R.id.tag_artist, R.id.tagArtistSort);
                     }

                     // Every remaining change is stored in the work data under its tag key.
                     Iterator entries = values.entrySet().iterator();

                     while(entries.hasNext()) {
                        Map.Entry entry = (Map.Entry)entries.next();
                        builder.putString((String)entry.getKey(), (String)entry.getValue());
                     }

                     // Subtitle and lyrics are added only when not null.
                     String text = state.subtitle;
                     if (text != null) {
                        builder.putString("albumArt", text);
                     }

                     text = state.lyrics;
                     if (text != null) {
                        builder.putString("lyrics", text);
                     }

                     // The mapper runs on the computation scheduler because observeOn comes before
                     // the map, while the subscription itself is made on the io scheduler.
                     Single source = Single.just(state).observeOn(Schedulers.computation());
                     TagWriteMapper mapper = new TagWriteMapper(state, loader, builder);
                     // The ActionFunction built from the loader and 13 receives the outcome.
                     ObservableUtils.subscribeSink(new SingleMap<>(source, mapper).subscribeOn(Schedulers.io()), new ActionFunction(loader, 13));
                  }
               } else {
                  // Kind 4 treats the payload as a string and wraps it in a TrackDao for the
                  // event.
                  EventBus.getDefault().post(new LoadLyricProvidersEvent(new TrackDao((String)this.payload)));
               }
            } else {
               CompletionHandle handle = (CompletionHandle)this.payload;
               // A null handle is skipped.
               if (handle != null) {
                  handle.complete(null);
               }
            }
         } else {
            // Kind 2 passes the payload, cast to an operation state, to the timeout handling.
            LoadModuleDecoratorTimeout.a((LoadOperationState)this.payload);
         }
      } else {
         ((CompletionTracker.Completion)this.payload).complete(true);
      }

   }
}
