/*
 * Stateless navigation entry keyed "AlbumDetails" whose fragment is an AlbumDetailsFragment. It
 * passes true to the base constructor, sets no arguments, and parcels as one int 1 that the
 * creator discards.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.album.details.AlbumDetailsFragment;
import app.ui.base.BaseFragment;

public final class AlbumDetailsPage extends NavigationEntry
{
    public final String name = "AlbumDetails";
    public static final Parcelable.Creator<AlbumDetailsPage> CREATOR = new ParcelCreator();

    public AlbumDetailsPage()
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
        // A fresh fragment on each call; the entry holds no reference to it.
        return new AlbumDetailsFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The written value is never inspected, but exactly one int must be written because
        // createFromParcel reads one.
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<AlbumDetailsPage>
    {
        @Override
        public AlbumDetailsPage createFromParcel(Parcel source)
        {
            source.readInt();
            return new AlbumDetailsPage();
        }

        @Override
        public AlbumDetailsPage[] newArray(int size)
        {
            return new AlbumDetailsPage[size];
        }
    }
}
