package app.actions;

import app.event.FileListEvent;
import app.media3.MediaActions;

import java.util.ArrayList;
import java.util.List;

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
        ArrayList wrapped = new ArrayList(ra.l_2.B(files));
        for (Object item : files) {
            L9.f_2 observable = (L9.f_2) item;
            wrapped.add(new T9.v_2(observable));
        }
        // Each observable is wrapped, merged and folded into one list. FileListEvent carries that
        // list together with the request code, which is then passed to returnToNowPlaying.
        List collected = (List) L9.f_2.g(wrapped).f(new ArrayList<>(), ListCollectorAlt.INSTANCE).b();
        int requestCode = this.requestCode;
        ob.c_2.b().f(new FileListEvent(requestCode, collected));
        MediaActions.returnToNowPlaying(requestCode);
    }
}
