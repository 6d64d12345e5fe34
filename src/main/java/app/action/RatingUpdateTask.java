/*
 * A Runnable that enqueues one RatingUpdateWorker job for a single track. The track id goes in
 * under "trackIds", and the rating goes in under "rating" exactly as given.
 */
package app.action;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;

import app.media.Track2;

import prirelor.gmmp.work.rating.RatingUpdateWorker;

import java.util.LinkedHashMap;

public final class RatingUpdateTask implements Runnable {
    public final ScanTrackAction owner;

    public final Track2 track;

    public final float rating;

    public RatingUpdateTask(ScanTrackAction owner, Track2 track, float rating) {
        this.owner = owner;
        this.track = track;
        this.rating = rating;
    }

    @Override
    public final void run() {
        LinkedHashMap map = new LinkedHashMap<>();
        // The key trackIds holds a boxed Long array converted from a one-element primitive array,
        // so the input always names exactly one track.
        map.put("trackIds", Data.convertPrimitiveLongArray(new long[]{track.id}));
        // Unlike TrackActionItem.updateRating, this stores the rating unscaled: 4.0 stays 4.0.
        map.put("rating", rating);
        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder = new OneTimeWorkRequest.Builder(RatingUpdateWorker.class);
        Data data = new Data(map);
        // Validates the serialized size of the input data
        Data.toByteArrayInternal(data);
        OneTimeWorkRequest request = builder.setInputData(data).build();
        WorkManager workManager = WorkManagerImpl.getInstance();
        // When WorkManagerImpl returns no instance, nothing is enqueued and run throws
        // IllegalStateException to whoever runs the task.
        if (workManager != null) {
            workManager.enqueue(request);
            return;
        }
        throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
    }
}
