/*
 * A background worker that finds album art in two passes. First it runs a local search for each
 * album returned by getAlbumsNeedingArt(startTime). Then it retries the albums that failed with an
 * online search, waiting one second after each. The online pass runs only when searchInternet is
 * set and either networkAllowed or the manual flag is true.
 */
package prirelor.gmmp.work.art;

import albumart.search.AggregateAlbumArtSearch;

import app.media.Release;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Iterator;

public final class FindAlbumArtWorker
        extends FindArtWorker {
    public FindAlbumArtWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        try {
            // startTime defaults to 0 when the input lacks it.
            long l = Long.valueOf(getInputData().getLong("startTime", 0L));
            boolean flag;
            if (getInputData().getBoolean("manual", false))
                flag = true;


            else
                flag = false;


            AggregateAlbumArtSearch singleAlbumArtSearch =
                    new AggregateAlbumArtSearch(getApplicationContext(), false);
            AggregateAlbumArtSearch searchWebSearch;
            // A manual run bypasses networkAllowed but not searchInternet. Example: searchInternet
            // true, networkAllowed false, manual true gives an online searcher.
            if (searchInternet && (networkAllowed || flag))
                searchWebSearch =
                        new AggregateAlbumArtSearch(getApplicationContext(), true);
            else
                searchWebSearch = null;


            Iterable<Release> newArtAlbums =
                    getAlbumsNeedingArt(l);

            // Collects the releases for which the local searchAlbumArt returned false, the only
            // input to the online pass.
            ArrayList<Release> destination = new ArrayList<>();

            Iterator<Release> iterator =
                    newArtAlbums.iterator();

            do {
                if (!iterator.hasNext())
                    break;
                Release release =
                        iterator.next();
                boolean flag1;
                if (searchAlbumArt(release, singleAlbumArtSearch)) {
                    flag1 = false;
                } else
                    flag1 = true;
                if (flag1)
                    destination.add(release);
            } while (true);

            for (Iterator<Release> albumIterator = destination.iterator(); albumIterator.hasNext(); ) {
                Release it =
                        albumIterator.next();
                // With no online searcher the loop still walks the list but does nothing.
                if (searchWebSearch != null) {
                    searchAlbumArt(it, searchWebSearch);
                    // The one-second wait follows every online search, which throttles the
                    // requests; an interrupt during the wait ends the work through the catch
                    // below.
                    Thread.sleep(1000L);
                }
            }

            return new ListenableWorker.Result.Success();
        } catch (Throwable e) {
            // Every error is rethrown as is, so this method never returns a failure result.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions (e.g. InterruptedException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
