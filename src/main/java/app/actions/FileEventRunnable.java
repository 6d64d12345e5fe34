package app.actions;

import app.event.QueueActionEvent;
import app.media3.MediaActions;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import kotlin.collections.CollectionsKt;
import io.reactivex.rxjava3.core.Flowable;

public final class FileEventRunnable implements Runnable {
    public final ArrayList files;
    public final int requestCode;

    public FileEventRunnable(int requestCode, ArrayList files) {
        this.files = files;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        ArrayList files = this.files;
        ArrayList wrapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(files, 10));
        for (Object item : files) {
            Flowable observable = (Flowable) item;
            wrapped.add(observable.take(1));
        }
        // Each observable is wrapped, concatenated in order and folded into one list. FileListEvent
        // carries that list together with the request code, which is then passed to returnToNowPlaying.
        List collected = (List) Flowable.concat(wrapped).collectInto(new ArrayList<>(), ListCollectorAlt.INSTANCE).blockingGet();
        int requestCode = this.requestCode;
        EventBus.getDefault().post(new QueueActionEvent(requestCode, null, collected));
        MediaActions.returnToNowPlaying(requestCode);
    }
}
