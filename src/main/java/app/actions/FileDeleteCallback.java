package app.actions;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.List;

import app.media.Playable;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import prirelor.gmmp.work.rating.RatingUpdateWorker;

/**
 * The positive callback of the rating dialog that a file list's menu opens: every selected item
 * gets the chosen rating (in stars, as the dialog gives it) through one RatingUpdateWorker job,
 * which updates the library and the files' tags.
 */
public final class FileDeleteCallback implements Function2 {
    public final List items;

    public FileDeleteCallback(List items) {
        this.items = items;
    }

    @Override
    public final Object invoke(Object context, Object rating) {
        long[] ids = new long[this.items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Playable) this.items.get(i)).getId();
        }
        Data data = new Data.Builder()
                .putLongArray("trackIds", ids)
                .putFloat("rating", ((Float) rating).floatValue())
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RatingUpdateWorker.class).setInputData(data).build();
        WorkManager.getInstance((Context) context).enqueue(request);
        return Unit.INSTANCE;
    }
}
