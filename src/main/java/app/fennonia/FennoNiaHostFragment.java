/*
 * Hosts one of two content fragments in a toolbar screen, chosen by the "gridMode" boolean in the
 * fragment arguments. That flag is read once, lazily, and both the content choice and the toolbar
 * title consult it, so they always agree. Back presses are forwarded to whichever child sits in
 * R.id.container when it implements FennoNiaView.
 */
package app.fennonia;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.editor.EditorFragment;
import app.screen.BaseToolbarFragment;
import app.support.CommonUtils;
import app.util6.SynchronizedLazyImpl;

import prirelor.gmmp.R;

public final class FennoNiaHostFragment extends BaseToolbarFragment {
	public static final int DEFAULT_MODE = 0;

	/**
	 * Computed on the first getValue() and cached after that; a missing arguments bundle or absent
	 * key gives false.
	 */
	public final SynchronizedLazyImpl isGridMode$delegate = CommonUtils.newLazyState(
		() -> {
			Bundle args = getArguments();
			return args != null ? (args.getBoolean("gridMode")) : false;
		});

	@Override
	public Fragment createContentFragment() {
		// Grid mode hosts EditorFragment, otherwise FennoNiaFragment; the toolbar title follows
		// the same flag.
		return (Boolean) isGridMode$delegate.getValue() ? new EditorFragment()
										 : new FennoNiaFragment();
	}

	@Override
	public void setupToolbar() {
		Toolbar t = getToolbar();
		int titleStr = (Boolean) isGridMode$delegate.getValue() ? R.string.rules_grid
												: R.string.smart_playlist_editor;
		t.setTitle(getString(titleStr));
	}

	@Override
	public boolean isBackHidden() {
		return false;
	}

	public final boolean handleBackPressed() {
		FennoNiaView editorView = null;
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);

		if(fragment instanceof FennoNiaView) {
			editorView = (FennoNiaView) fragment;
		}

		// The press is consumed only if the fragment in R.id.container is a FennoNiaView that
		// handles it.
		return editorView != null ? editorView.handleBackPressed() : false;
	}

}
