/*
 * Navigation entry keyed "PlaylistAddTo" that opens an AddToPlaylistFragment, with "scrollable"
 * set to false in its arguments and false passed to the base constructor. It has no fields to
 * save, so its Parcel form is a single int 1 that the creator reads and discards.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.playlistadd.AddToPlaylistFragment;
import app.ui.base.BaseFragment;

public final class PlaylistAddToPage extends NavigationEntry
{
    public final String name = "PlaylistAddTo";
    public static final Parcelable.Creator<PlaylistAddToPage> CREATOR = new ParcelCreator();

    public PlaylistAddToPage()
    {
        super(false);
        // Set in the constructor, so a restored instance gets the same argument again.
        arguments.putBoolean("scrollable", false);
    }

    @Override
    public String getEntryKey()
    {
        return name;
    }

    @Override
    public BaseFragment createFragment()
    {
        return new AddToPlaylistFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<PlaylistAddToPage>
    {
        @Override
        public PlaylistAddToPage createFromParcel(Parcel source)
        {
            source.readInt();
            return new PlaylistAddToPage();
        }

        @Override
        public PlaylistAddToPage[] newArray(int size)
        {
            return new PlaylistAddToPage[size];
        }
    }
}
