package app.ui.callbacks;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.rx.subjects.LatestValueSubject;
import app.rx.subjects.MulticastSubject;
import app.ui.base.DraggableViewHolder;
import app.util.IntPair;

/**
 * An adapter whose rows can be dragged by their handle: it reports the holder whose handle was
 * touched (to start the drag), moves rows, and keeps the range of the current drag (the position
 * the row started from, the position it is at now).
 */
public interface HolderCallbacks {
    /** Completes when the adapter's observers end. */
    MulticastSubject getDragState();

    /** The holder whose drag handle was last pressed. */
    LatestValueSubject<RecyclerView.ViewHolder> getHolderCallbacks();

    IntPair<Integer, Integer> getRange();

    void setRange(IntPair<Integer, Integer> range);

    void onItemMove(int oldPos, int newPos);

    final class Defaults {
        private Defaults() {
        }

        /** A press on the holder's drag handle reports the holder, so its drag starts. */
        @SuppressLint("ClickableViewAccessibility")
        public static void attachHolder(HolderCallbacks callbacks, RecyclerView.ViewHolder holder) {
            if (!(holder instanceof DraggableViewHolder)) {
                return;
            }
            View handle = ((DraggableViewHolder) holder).getDragHandleView();
            if (handle == null) {
                return;
            }
            handle.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    callbacks.getHolderCallbacks().onNext(holder);
                }
                return false;
            });
        }

        /** Records a move: the first move of a drag keeps where it started, each one where it is now. */
        public static void onMoved(HolderCallbacks callbacks, int oldPos, int newPos) {
            IntPair<Integer, Integer> range = callbacks.getRange();
            if (range == null) {
                range = new IntPair<>(0);
                range.first = oldPos;
                callbacks.setRange(range);
            }
            range.second = newPos;
        }
    }
}
