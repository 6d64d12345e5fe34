/*
 * Adds a remove action on top of LocalFileContextMenu's selection actions. Each selected position
 * is shifted up by one and posted as a FileListEvent2.
 */
package app.menu4;

import prirelor.gmmp.R;

import app.event.FileListEvent2;
import app.ui.base.SelectionHost;

import android.content.Context;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import kotlin.collections.CollectionsKt;

public final class MoveItemMenu extends LocalFileContextMenu {

    @Override
    public final boolean handleExtraAction(MenuItem menuItem, List<Integer> positions) {
        if (menuItem.getItemId() == R.id.action_remove) {
            ArrayList movedPositions = new ArrayList(CollectionsKt.collectionSizeOrDefault(positions, 10));
            Iterator<Integer> iterator = positions.iterator();
            while (iterator.hasNext()) {
                // Each position is increased by one in the order given, without sorting, so [0, 2]
                // becomes [1, 3]. A null element would throw when it is unboxed.
                movedPositions.add(iterator.next() + 1);
            }
            EventBus.getDefault().post(new FileListEvent2(movedPositions));
            return true;
        }
        // For any other id this returns false. The inherited handleAction still covers the
        // remaining menu items.
        return false;
    }

    public MoveItemMenu(int menuResId, Context context, SelectionHost selectionHost) {
        super(menuResId, context, selectionHost);
    }
}
