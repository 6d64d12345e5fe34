/*
 * Builds a vertical RecyclerView in code, with no layout file, backed by one adapter that lives as
 * long as the fragment. Callers pass items to adapter.setItems, which replaces the whole list and
 * redraws every row. Each row is the platform's one-line list item showing String.valueOf of its
 * item, so a null item reads "null".
 */
package chooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list of smart playlists to choose from; the items are handed to its adapter when loaded. */
public class SmartPlaylistChooserFragment extends Fragment {
    /**
     * Made with the fragment rather than in onCreateView, so items set before the view exists are
     * kept and shown once the list binds the adapter.
     */
    protected final SmartPlaylistAdapter adapter = new SmartPlaylistAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    /** Shows each smart playlist by its name (its text form). */
    public static class SmartPlaylistAdapter extends RecyclerView.Adapter<SmartPlaylistAdapter.Holder> {
        private final List<Object> items = new ArrayList<>();

        /**
         * Copies the entries, so later changes to the caller's list don't show. An empty list
         * clears every row, and a null list makes addAll throw after the old items are already
         * cleared.
         */
        public void setItems(List<?> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to itself.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(String.valueOf(items.get(position)));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            Holder(View itemView) {
                super(itemView);
            }
        }
    }
}
