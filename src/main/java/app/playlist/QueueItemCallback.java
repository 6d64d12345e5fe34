package app.playlist;

import app.files.SizedLocalFile;

import androidx.recyclerview.widget.q_2;

/**
 * Items count as the same when both duration and path match; contents compare by duration only.
 */
public final class QueueItemCallback extends q_2.e_2 {
    @Override
    public final boolean b(Object o, Object o2) {
        return ((SizedLocalFile) o).duration == ((SizedLocalFile) o2).duration
                && ((SizedLocalFile) o).getPath().equals(((SizedLocalFile) o2).getPath());
    }

    @Override
    public final boolean l(Object o, Object o2) {
        return ((SizedLocalFile) o).duration == ((SizedLocalFile) o2).duration;
    }
}
