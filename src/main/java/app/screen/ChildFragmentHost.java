/*
 * A toolbar screen whose content fragment is picked from the "childFragmentType" string in its
 * arguments. Its title comes from the "title" argument, and its back button follows the "showBack"
 * flag. A missing, null or unknown type falls back to LibraryFragment, and a missing title shows
 * as empty.
 */
package app.screen;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.adapter.AlbumListFragment;
import album2.ComposerFragment;
import albumartist.ZenneTraFragment;
import app.artistlist.ArtistListFragment;
import app.audiobook.AudiobookListFragment;
import app.bottomnav.LibraryFragment;
import app.folderbrowser.TrackListFragment;
import app.gallery.BookmarkListFragment;
import app.genres.GenreListFragment;
import app.galnetix.GridFragment;
import app.player.YearListFragment;
import app.playlistadd.AddToPlaylistFragment;
import app.playlistlist.PlaylistListFragment;
import app.podcast.PodcastListFragment;
import app.effects2.EffectPagerFragment;
import app.ui.preferences.LyricDetailsFragment;

public final class ChildFragmentHost extends BaseToolbarFragment {
	public boolean hideBack;

	@Override
	public Fragment createContentFragment() {
		String childFragmentType;
		final Bundle arguments = getArguments();
		if (arguments == null
			|| (childFragmentType = arguments.getString("childFragmentType")) == null) {
			// Using an empty string keeps the switch from throwing on null and sends it to the
			// default branch.
			childFragmentType = "";
		}
		switch (childFragmentType) {
			case "albumList":
				return new AlbumListFragment();
			case "artistList":
				return new ArtistListFragment();
			case "zenneTra":
				return new ZenneTraFragment();
			case "composerList":
				return new ComposerFragment();
			case "genreList":
				return new GenreListFragment();
			case "smartList":
				return new GridFragment();
			case "playlistList":
				return new PlaylistListFragment();
			case "trackList":
				// This is the app.gallery2 class, while "folder" below uses the imported
				// app.folderbrowser one.
				return new app.gallery2.TrackListFragment();
			case "playlistAddTo":
				return new AddToPlaylistFragment();
			case "yearList":
				return new YearListFragment();
			case "audiobook":
				return new AudiobookListFragment();
			case "podcast":
				return new PodcastListFragment();
			case "lyricsView":
				return new LyricDetailsFragment();
			case "bookmarkList":
				return new BookmarkListFragment();
			case "folder":
				return new TrackListFragment();
			case "effectsPager":
				return new EffectPagerFragment();
			default:
				return new LibraryFragment();
		}
	}

	@Override
	public boolean isBackHidden() {
		return hideBack;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		// Example: with no arguments at all, showBack counts as true, so hideBack is false; with
		// arguments that lack the key, getBoolean returns false, so hideBack is true.
		hideBack = !(arguments != null ? arguments.getBoolean("showBack") : true);
	}

	@Override
	public void setupToolbar() {
		final Toolbar toolbar = getToolbar();
		final Bundle arguments = getArguments();
		String title;
		if (arguments == null || (title = arguments.getString("title")) == null) {
			title = "";
		}
		toolbar.setTitle(title);
	}
}
