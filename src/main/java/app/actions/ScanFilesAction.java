/*
 * Function1 run with a Context that builds one query per element of files and hands them all to
 * FileDeleteActions.zipAndSubscribe. With kind 0 the elements are Podcasts and albums are queried.
 * Any other kind treats them as Episodes and queries artists. Both paths use the stored
 * MediaFilter.
 */
package app.actions;

import android.content.Context;

import java.util.ArrayList;

import app.helpers.MediaQueries;
import app.media.Episode;
import app.media.Podcast;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import app.filter.MediaFilter;
import kotlin.Unit;

public final class ScanFilesAction implements Function1 {
  public final int kind;
  public final ArrayList files;
  public final MediaFilter settings;

  /**
   * Arguments come in the order files, settings, kind, which differs from the field order.
   */
  public ScanFilesAction(final ArrayList files, final MediaFilter settings, int kind) {
    this.kind = kind;
    this.files = files;
    this.settings = settings;
  }

  @Override
  public final Object invoke(final Object input) {
    Context context = (Context)input;
    int mode = this.kind;
    Object item;
    ArrayList results;
    if (mode != 0) {
      ArrayList episodes = this.files;
      ArrayList queries = new ArrayList(CollectionsKt.collectionSizeOrDefault(episodes, 10));
      int size = episodes.size();

      for(int index = 0; index < size; ++index) {
        item = episodes.get(index);
        queries.add(MediaQueries.queryArtistsDefault((Episode)item, context, this.settings, 28));
      }

      results = queries;
    } else {
      ArrayList podcasts = this.files;
      // Results keep the order of files, so zipAndSubscribe receives query i for element i.
      results = new ArrayList(CollectionsKt.collectionSizeOrDefault(podcasts, 10));
      int size = podcasts.size();

      for(int index = 0; index < size; ++index) {
        item = podcasts.get(index);
        results.add(MediaQueries.queryAlbumsDefault((Podcast)item, context, this.settings, 28));
      }
    }

    FileDeleteActions.zipAndSubscribe(context, results);
    return Unit.INSTANCE;
  }
}
