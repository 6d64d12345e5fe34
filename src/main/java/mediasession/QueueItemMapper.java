/*
 * Rx mapping function that turns the queue query's track list into session queue items. It sorts
 * the list with a comparator chosen from the current shuffle count. It then gives each track
 * title, artist sort key and duration metadata, plus a 1-based id in sorted order. These ids are
 * the values onSkipToQueueItem later receives.
 */
package mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import app.collections.ArrayUtils;
import collections.CollectionUtils;
import app.collections.ListUtils;
import app.event.CountEvent;
import app.helpers.MediaQueries;
import app.helpers.MultiFieldComparator;
import app.helpers.ValueComparator;
import io.reactivex.rxjava3.functions.Function;
import app.media.Track;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class QueueItemMapper<T, R> implements Function {
    public static final QueueItemMapper INSTANCE = new QueueItemMapper<>();

    @Override
    public final Object apply(Object input) {
        List tracks = (List) input;
        // Count 1 picks the multi-field comparator and every other count the single-value one. The
        // count is read at mapping time, so a shuffle change takes effect on the next emission.
        Comparator comparator = CountEvent.getCount() == 1 ? new MultiFieldComparator(3) : new ValueComparator(1);
        Iterable iterable = ListUtils.sortedWith(comparator, tracks);

        ArrayList queueItems = new ArrayList<>(CollectionUtils.sizeOrDefault(iterable));
        int index = 0;

        for (Object element : iterable) {
            int nextIndex = index + 1;
            if (index < 0) {
                ArrayUtils.throwIndexOverflow();
                throw null;
            }

            Track track = (Track) element;
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putString("android.media.metadata.TITLE", track.name);
            builder.putString("android.media.metadata.ARTIST", MediaQueries.artistSortKey(track));
            // Scaled by 1000 to the milliseconds the metadata key expects; for example, a duration
            // of 215 becomes 215000.
            builder.putLong("android.media.metadata.DURATION", track.duration * 1000L);
            MediaDescriptionCompat description = builder.build().getDescription();
            // The id is the sorted position plus one, so the first track gets id 1.
            queueItems.add(new MediaSessionCompat.QueueItem(description, index + 1L));
            index = nextIndex;
        }

        return queueItems;
    }
}
