/*
 * Navigation entry for the album art selector with no state of its own. It sets "scrollable" to
 * false in the fragment arguments, builds a new AlbumArtFragment on each request, and parcels as a
 * single int 1 that is read back and ignored.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.albumart2.AlbumArtFragment;
import app.ui.base.BaseFragment;

public final class AlbumArtSelectorPage extends NavigationEntry
{
    public final String name = "AlbumArtSelector";
    public static final Parcelable.Creator<AlbumArtSelectorPage> CREATOR = new ParcelCreator();

    public AlbumArtSelectorPage()
    {
        super(false);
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
        return new AlbumArtFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The creator must consume exactly this one int, or later values in the same Parcel fall
        // out of step.
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<AlbumArtSelectorPage>
    {
        @Override
        public AlbumArtSelectorPage createFromParcel(Parcel source)
        {
            // The value is discarded; the constructor rebuilds the same arguments.
            source.readInt();
            return new AlbumArtSelectorPage();
        }

        @Override
        public AlbumArtSelectorPage[] newArray(int size)
        {
            return new AlbumArtSelectorPage[size];
        }
    }
}
