/*
 * A worker that finds artist art in two passes. A local CombinedArtistArtSearch runs for each
 * artist needing art. A FullArtistArtSearch then retries the failures online, waiting one second
 * after each. Enqueuer always writes startTime 0 and sets manual from a bit mask.
 */
package prirelor.gmmp.work.art;

import app.artistsearch.CombinedArtistArtSearch;
import app.artistsearch.FullArtistArtSearch;
import app.media.AppUtils;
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

public final class FindArtistArtWorker
        extends FindArtWorker
{

    public static final class Enqueuer
    {
        /**
         * Only bit 4 of i is read, and it clears manual. Example: i = 4 gives manual false; i = 0
         * gives manual true.
         */
        public static void enqueue(int i, Context context)
        {
            boolean manual;
            LinkedHashMap linkedhashmap;
            if((i & 4) != 0)
                manual = false;
            else
                manual = true;
            linkedhashmap = new LinkedHashMap();
            // startTime is fixed at 0 here, so runs queued through Enqueuer pass 0 to
            // getArtistsNeedingArt.
            linkedhashmap.put("startTime", Long.valueOf(0L));
            linkedhashmap.put("manual", Boolean.valueOf(manual));
            WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder =
                    new OneTimeWorkRequest.Builder(FindArtistArtWorker.class);
            Data data = new Data(linkedhashmap);
            AppHelpers.enqueueUniqueWork(context, AppUtils.wrapInList(builder.setInputData(data).build()));
        }
    }



    @Override
    public final ListenableWorker.Result doWork()
    {
        try
        {
            long l = Long.valueOf(getInputData().getLong("startTime", 0L));
            boolean flag;
            if(getInputData().getBoolean("manual", false))
                flag = true;
            else
                flag = false;
            CombinedArtistArtSearch combinedArtistArtSearch = new CombinedArtistArtSearch(getApplicationContext());
            FullArtistArtSearch fullartistartsearch;
            boolean flag1 = searchInternet;
            // A manual run needs searchInternet but can skip networkAllowed.
            if(flag1 && (networkAllowed || flag))
                fullartistartsearch = new FullArtistArtSearch(getApplicationContext(), true);
            else
                fullartistartsearch = null;
            ArrayList artistsWithoutArt = new ArrayList();
            // Each element is cast to Track; an element of another type would throw
            // ClassCastException, which leaves through the catch.
            for(Iterator iterator = ((Iterable)getArtistsNeedingArt(l)).iterator(); iterator.hasNext();)
            {
                Object obj1 = iterator.next();
                boolean flag3;
                if(searchArtistArt((Track)obj1, combinedArtistArtSearch))
                    flag3 = false;
                else
                    flag3 = true;
                if(flag3)
                    artistsWithoutArt.add(obj1);
            }

            for (Iterator iterator1 = artistsWithoutArt.iterator(); iterator1.hasNext();)
            {
                Object obj = iterator1.next();
                // The null check runs for each item, so with online search off the loop only walks
                // the list.
                if(fullartistartsearch != null)
                {
                    searchArtistArt((Track)obj, fullartistartsearch);
                    // The one-second wait throttles online lookups; an interrupt here ends the
                    // work through the catch.
                    Thread.sleep(1000L);
                }
            }

            return new ListenableWorker.Result.Success();
        }
        catch(Throwable e)
        {
            // Every error is rethrown unchanged, so this method never returns a failure result.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions (e.g. InterruptedException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    public FindArtistArtWorker(Context context, WorkerParameters workerparams)
    {
        super(context, workerparams);
    }

}
