package app.actions;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;

import app.coroutine.MediaUtils;
import app.files.LocalFile;
import app.query.TrackColumn;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.work.rating.RatingUpdateWorker;

/**
 * The positive callback of the rating dialog that the folder list's selection menu opens: the
 * library tracks of the selected files (matched by path, off the main thread) get the chosen rating
 * (in stars, as the dialog gives it) through one RatingUpdateWorker job. Files the library does
 * not hold are left as they are.
 */
public final class DeleteFilesAction implements Function2 {
    public final List files;

    public DeleteFilesAction(List files) {
        this.files = files;
    }

    @Override
    public final Object invoke(Object context, Object rating) {
        Context appContext = ((Context) context).getApplicationContext();
        float stars = ((Float) rating).floatValue();
        ArrayList<String> paths = new ArrayList<>(this.files.size());
        for (Object file : this.files) {
            paths.add(((LocalFile) file).getPath());
        }
        Schedulers.io().scheduleDirect(() -> {
            List<data.model.Track2> tracks = GMDatabase.getInstance(appContext).trackDao()
                    .getTracks(MediaUtils.inCondition(TrackColumn.URI, paths));
            if (tracks.isEmpty()) {
                return;
            }
            long[] ids = new long[tracks.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = tracks.get(i).songId;
            }
            Data data = new Data.Builder().putLongArray("trackIds", ids).putFloat("rating", stars).build();
            WorkManager.getInstance(appContext)
                    .enqueue(new OneTimeWorkRequest.Builder(RatingUpdateWorker.class).setInputData(data).build());
        });
        return Unit.INSTANCE;
    }
}
