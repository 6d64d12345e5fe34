package app.header;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.rx.subjects.LatestValueSubject;
import app.ui.base.DraggableViewHolder;
import app.util.IntPair;

/**
 * A list whose rows can be dragged to a new place while its data (a paged list) cannot be changed
 * in place. The pending move is kept as a range (the row's first position, the position it is
 * dragged to) and the rows are shown through it until new data arrives; a row whose handle is
 * touched is handed to pendingCallbacks so the screen's touch helper starts the drag.
 */
public interface HeaderAdapter {

    /** The pending move (from, to), or null when no row was moved since the data was set. */
    IntPair<Integer, Integer> getSelectionRange();

    void setSelectionRange(IntPair<Integer, Integer> range);

    /** Moves the row at from to to on screen (the data follows when the move is saved). */
    void swapItems(int from, int to);

    /** The rows whose drag handle was touched, for the screen to start dragging. */
    LatestValueSubject<RecyclerView.ViewHolder> getPendingCallbacks();

    final class HeaderHelper {
        private HeaderHelper() {
        }

        /**
         * The data position shown at position while a move is pending: the moved row at its new
         * place, the rows between shifted by one toward its old place. Without a move it is
         * position itself. For example, with [A,B,C,D] and B moved from 1 to 3, positions 1, 2, 3
         * show C, D, B.
         */
        public static int resolvePosition(HeaderAdapter adapter, int position) {
            IntPair<Integer, Integer> range = adapter.getSelectionRange();
            if (range == null || range.first == null || range.second == null) {
                return position;
            }
            int from = range.first;
            int to = range.second;
            if (position == to) {
                return from;
            }
            if (from < to && position >= from && position < to) {
                return position + 1;
            }
            if (from > to && position <= from && position > to) {
                return position - 1;
            }
            return position;
        }

        /** Hands holder to pendingCallbacks when its drag handle is pressed. */
        @SuppressLint("ClickableViewAccessibility")
        public static void bindDragHandle(HeaderAdapter adapter, DraggableViewHolder holder) {
            View handle = holder.getDragHandleView();
            if (handle == null) {
                return;
            }
            handle.setOnTouchListener((view, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && holder instanceof RecyclerView.ViewHolder) {
                    adapter.getPendingCallbacks().onNext((RecyclerView.ViewHolder) holder);
                }
                return false;
            });
        }

        /**
         * Records that the row now shown at from was dragged to to: a new move starts at from, a
         * move in progress keeps its first position; a row dragged back to its place leaves no
         * move.
         */
        public static void moveItem(HeaderAdapter adapter, int from, int to) {
            IntPair<Integer, Integer> range = adapter.getSelectionRange();
            int start = range == null || range.first == null ? from : range.first;
            adapter.setSelectionRange(start == to ? null : new IntPair<>(start, to));
        }
    }
}
