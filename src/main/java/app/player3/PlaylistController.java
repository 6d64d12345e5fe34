/*
 * Describes a paged list adapter of ListItems. PlaylistHelper maps positions using page * 10000
 * plus size * 100. On update it advances the page when the new count equals the current size.
 */
package app.player3;

import androidx.recyclerview.widget.RecyclerView;

import app.widgets.ListItem;

import java.util.List;

public interface PlaylistController {

  int getPage();

  List<ListItem> getItems();

  int getSize();

  void setCurrent(int upcoming);

  void setPage(int page);

  void setItems(List<ListItem> items);

  final class PlaylistHelper {

    public static ListItem getItemAt(PlaylistController controller, int index) {
      List<ListItem> items = controller.getItems();
      int pageOffset = controller.getPage() * 10000;
      // Example: at page 1 with size 3 the modulus is 300 + 10000 = 10300, so index 10305 reads
      // item 5.
      return items.get(index % (controller.getSize() * 100 + pageOffset));
    }

    public static int getGlobalIndex(PlaylistController controller,
        int index) {
      int pageOffset = controller.getPage() * 10000;
      return controller.getSize() * 100 + pageOffset + index;
    }

    public static void updateList(PlaylistController controller,
        int upcoming, List<ListItem> items) {
      boolean reset = controller.getSize() == upcoming;
      // When the count equals the current size, moving to a new page triggers a full reset.
      // Otherwise every item is marked changed in place; both paths cast the controller to
      // RecyclerView.Adapter.
      if (reset) {
        controller.setPage(controller.getPage() + 1);
      }

      controller.setCurrent(upcoming);
      controller.setItems(items);
      if (reset) {
        ((RecyclerView.Adapter) controller).notifyDataSetChanged();
      } else {
        ((RecyclerView.Adapter) controller).notifyItemRangeChanged(0,
            ((RecyclerView.Adapter) controller).getItemCount());
      }
    }
  }
}
