/*
 * Stateless navigation entry keyed "AlbumDetails" that builds an AlbumDetailsContainerFragment,
 * passing true to the base constructor and setting no fragment arguments. Its whole Parcel form is
 * a single int 1; restoring reads it, ignores it and calls the no-argument constructor.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.album.details.AlbumDetailsContainerFragment;
import app.ui.base.BaseFragment;

public final class AlbumDetailsAltPage extends NavigationEntry
{
    public final String name = "AlbumDetails";
    public static final Parcelable.Creator<AlbumDetailsAltPage> CREATOR = new ParcelCreator();

    public AlbumDetailsAltPage()
    {
        super(true);
    }

    @Override
    public String getEntryKey()
    {
        return name;
    }

    @Override
    public BaseFragment createFragment()
    {
        // Each request yields a fresh fragment.
        return new AlbumDetailsContainerFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The content does not matter; only the number of ints written has to match what
        // createFromParcel reads.
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<AlbumDetailsAltPage>
    {
        @Override
        public AlbumDetailsAltPage createFromParcel(Parcel source)
        {
            source.readInt();
            return new AlbumDetailsAltPage();
        }

        @Override
        public AlbumDetailsAltPage[] newArray(int size)
        {
            return new AlbumDetailsAltPage[size];
        }
    }
}
