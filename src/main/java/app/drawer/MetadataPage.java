/*
 * Configures an album-details page that draws no backdrop and shows the floating action button
 * only when the header is hidden. Both bindToolbar and bindTitle build the same toolbar metadata
 * model from the inherited showHeader flag: a two-row ListItem when it is set, or a single model
 * from MetadataModels otherwise. bindToolbar binds that model to the album before installing it,
 * while bindTitle sets the plain toolbar title and hands unbound models to the top and bottom
 * metadata views. resetBottomMargin sets the content view's bottom margin to 0 after the
 * superclass has run its own reset.
 */
package app.drawer;

import app.actions.ResourceUtils;
import app.album.details.AlbumDetailsPresenter;
import app.album.details.MediaListView;
import app.detail.ArtworkPresenter;
import app.info.view.SubItemInfo;
import app.media.Release;
import app.metadata.MetadataModels;
import app.common.StringConcat;
import app.widgets.ListItem;

import album.AlbumDetails;

import android.view.View;
import android.view.ViewGroup;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.shared.view.CustomMetadataView;

public final class MetadataPage extends ArtworkPresenter {

    public MetadataPage(MediaListView view, AlbumDetailsPresenter container, boolean z, float f) {
        super(view, container, z, f);
    }

	@Override // app.detail.DetailPresenter
	public final boolean isFabVisible() {
		// Inverted from showHeader: with the header rows shown the button is hidden, and with them
		// hidden it is shown.
		return !this.showHeader;
	}

	@Override // app.detail.ArtworkPresenter
	public final boolean shouldShowBackdrop() {
		return false;
	}

	@Override // app.detail.DetailPresenter
	public final void bindToolbar(final AlbumDetails item) {
		super.bindToolbar(item);

		// getTopMetadataView can return null; in that case only the superclass binding takes
		// effect.
		final CustomMetadataView toolbarMetadata = this.host.getTopMetadataView();
		if (toolbarMetadata != null) {

			ListItem header;
			if (this.showHeader) {
				header = new ListItem(0);
				header.addRow(new String[]{"<align=left><typeface=sans-serif><size=18>%al%(%ayr%)"});
				// The second row splits its width into two cells of weight 0.5, one left and one
				// right aligned, and the right cell inserts the localized tracks string between
				// two template pieces.
				header.addRow(new String[]{"<weight=0.5><align=left><typeface=sans-serif><size=16><color=sec>%aa%",
						StringConcat.concat("<weight=0.5><align=right><typeface=sans-serif><size=16><color=sec>%tt% ",
						ResourceUtils.getString(R.string.tracks), " (%du%)")});
			} else {
				header = MetadataModels.metadataModel(0, "<align=left><typeface=sans-serif><size=18>%aa%",
						"<align=left><typeface=sans-serif><size=18>%ayr%");
			}
			// The model is bound to the item, wrapped in SubItemInfo, with the metadata view's own
			// text colors before setMetadataModel installs it.
			header.bind(new SubItemInfo(item), toolbarMetadata.getTextColors());

			toolbarMetadata.setMetadataModel(header);
		}

	}

	@Override // app.detail.DetailPresenter
	public final void bindTitle(final Release release, final boolean isToolbarState) {
		final MediaListView hh = this.host;

        // An empty title is set in toolbar state and the release name otherwise; the subtitle is
        // cleared in both cases.
        hh.getToolbar().setTitle(isToolbarState ? "" : release.name);
        hh.getToolbar().setSubtitle("");

		final CustomMetadataView toolbarMetadata = hh.getTopMetadataView();
		if (toolbarMetadata != null) {

			ListItem header;
			if (this.showHeader) {
				header = new ListItem(0);
				header.addRow(new String[]{"<align=left><typeface=sans-serif><size=18>%al%(%ayr%)"});
				header.addRow(new String[]{"<weight=0.5><align=left><typeface=sans-serif><size=16><color=sec>%aa%",
						StringConcat.concat("<weight=0.5><align=right><typeface=sans-serif><size=16><color=sec>%tt% ",
						ResourceUtils.getString(R.string.tracks), " (%du%)")});
			} else {
				header = MetadataModels.metadataModel(0, "<align=left><typeface=sans-serif><size=18>%aa%",
						"<align=left><typeface=sans-serif><size=18>%ayr%");
			}
			// Unlike bindToolbar, this model is given to populateViews without a bind call.
			toolbarMetadata.populateViews(header);
		}

		final CustomMetadataView bottomMetadata = hh.getBottomMetadataView();
		if (bottomMetadata != null) {

			final ListItem header = new ListItem(0);
			// The bottom view gets one left-aligned line with the same size and secondary color as
			// the header's tracks cell, built by plain string concatenation.
			header.addLine("<align=left><typeface=sans-serif><size=16><color=sec>%tt% " + ResourceUtils.getString(R.string.tracks) + " (%du%)");
			bottomMetadata.populateViews(header);
		}

	}

	@Override // app.detail.DetailPresenter
	public final void resetBottomMargin() {
		super.resetBottomMargin();

		View content = this.host.getContentView();
		ViewGroup.LayoutParams lp = content.getLayoutParams();

		// Only MarginLayoutParams carry a bottom margin, so the cast is attempted only for that
		// type.
		ViewGroup.MarginLayoutParams marginLayoutParams = (lp instanceof ViewGroup.MarginLayoutParams) ? (ViewGroup.MarginLayoutParams) lp : null;
		if (marginLayoutParams != null) {
			marginLayoutParams.bottomMargin = 0;
		}

		content.setLayoutParams(marginLayoutParams);
	}

}
