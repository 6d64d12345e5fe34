/*
 * A detail page that keeps the default DetailPresenter behaviour except in resetBottomMargin,
 * which first runs the superclass reset and then sets the content view's bottom margin to 0 when
 * its layout params hold margins.
 */
package app.drawer;

import app.album.details.AlbumDetailsPresenter;
import app.album.details.MediaListView;
import app.detail.DetailPresenter;

import android.view.View;
import android.view.ViewGroup;

public final class ZeroMarginMetadataPage extends DetailPresenter {

    public ZeroMarginMetadataPage(MediaListView view, AlbumDetailsPresenter container, boolean z, float f) {
        super(view, container, z, f);
    }

	@Override // app.detail.DetailPresenter
	public final void resetBottomMargin() {
		super.resetBottomMargin();

		View contentView = this.host.getContentView();
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();

		// Zeroing needs MarginLayoutParams; other layout param types have no margin fields.
		ViewGroup.MarginLayoutParams marginLayoutParams = (lp instanceof ViewGroup.MarginLayoutParams) ? (ViewGroup.MarginLayoutParams) lp : null;
		if (marginLayoutParams != null) {
			marginLayoutParams.bottomMargin = 0;
		} else {
			marginLayoutParams = null;
		}

		contentView.setLayoutParams(marginLayoutParams);
	}

}
