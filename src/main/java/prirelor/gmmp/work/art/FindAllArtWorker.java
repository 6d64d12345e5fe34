/*
 * A worker that searches for artist art and album art together. It interleaves the artists and
 * albums needing art since startTime and tries a local search for each. It then retries the items
 * that failed with online searchers, waiting one second after each. Enqueuer packs startTime and
 * manual into the input data that doWork reads back.
 */
package prirelor.gmmp.work.art;

import albumart.search.AggregateAlbumArtSearch;

import app.artistsearch.CombinedArtistArtSearch;
import app.artistsearch.FullArtistArtSearch;
import app.compat.MiscUtilsKt;
import logging.LogUtils;
import app.media.AppUtils;
import app.media.Release;
import data.model.Track;
import app.media2.AppHelpers;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class FindAllArtWorker
        extends FindArtWorker
{
    public static final class Enqueuer
    {
        /**
         * i is a bit mask. Bit 2 replaces l with 0, and bit 4 clears manual. Example: i = 0 gives
         * startTime l and manual true; i = 6 gives startTime 0 and manual false.
         */
        public static void enqueue(Context context, long l, int i)
        {
            long startTime;
            boolean manual;
            if((i & 2) != 0)
                startTime = 0L;
            else
                startTime = l;
            if((i & 4) != 0)
                manual = false;
            else
                manual = true;
            // The keys here must match the strings doWork reads, or doWork falls back to 0 and
            // false.
            LinkedHashMap inputMap = new LinkedHashMap();
            inputMap.put("startTime", Long.valueOf(startTime));
            inputMap.put("manual", Boolean.valueOf(manual));
            WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder =
                    new OneTimeWorkRequest.Builder(FindAllArtWorker.class);
            Data data = new Data(inputMap);
            // The built request is wrapped in a one-item list and passed to
            // AppHelpers.enqueueUniqueWork.
            AppHelpers.enqueueUniqueWork(context, AppUtils.wrapInList(builder.setInputData(data).build()));
        }
    }


    @Override
    public final ListenableWorker.Result doWork()
    {
        try
        {
            FullArtistArtSearch fullartistartsearch;
            AggregateAlbumArtSearch aggregateAlbumArtSearch;
            long l;
            int i;
            l = Long.valueOf(getInputData().getLong("startTime", 0L));
            // i stands for the manual flag as 1 or 0.
            if(getInputData().getBoolean("manual", false))
                i = 1;
            else
                i = 0;

            CombinedArtistArtSearch combinedArtistArtSearch = new CombinedArtistArtSearch(getApplicationContext());
            AggregateAlbumArtSearch albumArtSearch = new AggregateAlbumArtSearch(getApplicationContext(), false);
            boolean flag = searchInternet;
            // Both online searchers are built under the same test, so they are either both present
            // or both null.
            if(flag && (networkAllowed || i != 0))
                fullartistartsearch = new FullArtistArtSearch(getApplicationContext(), true);
            else
                fullartistartsearch = null;

            if(flag && (networkAllowed || i != 0))
                aggregateAlbumArtSearch = new AggregateAlbumArtSearch(getApplicationContext(), true);
            else
                aggregateAlbumArtSearch = null;
            // Artists come as Track objects and albums as Release objects, mixed by
            // interleaveLists; both passes follow this order.
            ArrayList itemsNeedingArt = MiscUtilsKt.interleaveLists(getArtistsNeedingArt(l), getAlbumsNeedingArt(l));
            ArrayList itemsWithoutArt = new ArrayList();

            Iterator iterator = itemsNeedingArt.iterator();
            do
            {
                Object obj1;
                if(!iterator.hasNext())
                    break;
                obj1 = iterator.next();
                // A Release goes to the album search and a Track to the artist search; an item of
                // any other type is neither searched nor collected.
                if(obj1 instanceof Release
                        ? !searchAlbumArt((Release)obj1, albumArtSearch)
                        : obj1 instanceof Track && !searchArtistArt((Track)obj1, combinedArtistArtSearch))
                    itemsWithoutArt.add(obj1);
            } while(true);

            Iterator onlineIterator = itemsWithoutArt.iterator();
            do
            {
                if(onlineIterator.hasNext())
                {
                    Object item = onlineIterator.next();
                    // Because both searchers share one condition, this test lets every failed item
                    // through or none of them.
                    if(fullartistartsearch != null && aggregateAlbumArtSearch != null)
                    {
                        LogUtils.logDebug(this, (new StringBuilder("Searching for art online ")).append(item).toString());
                        if(item instanceof Release)
                        {
                            searchAlbumArt((Release)item, aggregateAlbumArtSearch);
                        } else
                        if(item instanceof Track)
                            searchArtistArt((Track)item, fullartistartsearch);
                        // Waits one second after each online search, for both artists and albums.
                        Thread.sleep(1000L);
                    }
                } else
                {
                    // Success is returned only after the online list is used up; errors leave
                    // through the catch.
                    return new ListenableWorker.Result.Success();
                }
            } while(true);
        } catch(Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions (e.g. InterruptedException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    public FindAllArtWorker(Context context, WorkerParameters workerparams)
    {
        super(context, workerparams);
    }

}
