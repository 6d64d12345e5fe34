/*
 * Stateless navigation entry keyed "AlbumArtistDetails" that shows an app.albumdetail
 * MainFragment. It passes true to the base constructor and adds no fragment arguments. Its Parcel
 * form is one int, 1, which the creator reads and drops before calling the no-argument
 * constructor.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.albumdetail.MainFragment;
import app.ui.base.BaseFragment;

public final class AlbumArtistDetailsAltPage extends NavigationEntry
{
    public final String name = "AlbumArtistDetails";
    public static final Parcelable.Creator<AlbumArtistDetailsAltPage> CREATOR = new ParcelCreator();

    public AlbumArtistDetailsAltPage()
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
        // Each call returns a fresh fragment; nothing is cached here.
        return new MainFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Must stay paired with the single readInt in createFromParcel.
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<AlbumArtistDetailsAltPage>
    {
        @Override
        public AlbumArtistDetailsAltPage createFromParcel(Parcel source)
        {
            source.readInt();
            return new AlbumArtistDetailsAltPage();
        }

        @Override
        public AlbumArtistDetailsAltPage[] newArray(int size)
        {
            return new AlbumArtistDetailsAltPage[size];
        }
    }
}
