package prirelor.gmmp.ui.presenter;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

/**
 * Clicks (and long presses) of the library rows, the shortcut rows and the header's album art:
 * each opens the row's menu; the album art opens the album header's menu.
 */
class LibraryClickListener implements View.OnClickListener {
    /** The position that stands for the album header. */
    static final int ALBUM_HEADER = -748932;

    private final LibraryPresenter presenter;

    LibraryClickListener(LibraryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        if (presenter.fragment == null) {
            return;
        }
        final int sectionType = presenter.fragment.getCurrentType();
        final int position;
        if (view == presenter.albumArtView) {
            position = ALBUM_HEADER;
        } else {
            ListView list = presenter.fragment.getListView();
            position = list != null ? list.getPositionForView(view) : ListView.INVALID_POSITION;
            if (position == ListView.INVALID_POSITION) {
                return;
            }
        }
        PopupMenu popup = new PopupMenu(presenter.getActivity(), view);
        presenter.inflateContextMenu(position == ALBUM_HEADER ? 2 : sectionType, popup, position);
        popup.setOnMenuItemClickListener(item ->
                presenter.handleContextItem(position == ALBUM_HEADER ? 2 : sectionType, item, position));
        popup.show();
    }
}
