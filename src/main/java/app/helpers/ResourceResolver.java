/*
 * One Function2 whose behavior is set by type. 0 loads a drawable through a Fragment's context, 1
 * folds coroutine context elements into a running count, and any other value finds a view by id in
 * a ViewHolder's item view.
 */
package app.helpers;

import kotlinx.coroutines.ThreadContextElement;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.functions.Function2;
import androidx.fragment.app.Fragment;
import kotlin.coroutines.CoroutineContext;

public final class ResourceResolver implements Function2 {
    public final int type;

    public ResourceResolver(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int type = this.type;
        if (type == 0) {
            Fragment fragment = (Fragment) obj;
            int intValue = ((Integer) obj2).intValue();
            Context context = fragment.getContext();
            // Returns null when the fragment has no context, instead of throwing.
            return context != null ? androidx.core.content.ContextCompat.getDrawable(context, intValue) : null;
        }
        if (type != 1) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) obj;
            int intValue2 = ((Integer) obj2).intValue();
            return viewHolder.itemView.findViewById(intValue2);
        }
        CoroutineContext.Element element = (CoroutineContext.Element) obj2;
        if (!(element instanceof ThreadContextElement)) {
            return obj;
        }
        // For type 1, obj is the running result. A non-Integer counts as 1 and an Integer n
        // becomes n + 1, except that 0 returns the element itself. For example, a previous element
        // gives 2, and 2 gives 3.
        Integer num = obj instanceof Integer ? (Integer) obj : null;
        int count;
        if (num != null) {
            count = num;
        } else {
            count = 1;
        }
        return count == 0 ? element : Integer.valueOf(count + 1);
    }
}
