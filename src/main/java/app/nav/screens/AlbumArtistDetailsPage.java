/*
 * Stateless navigation entry keyed "AlbumArtistDetails" whose fragment is the app.albumdetail
 * NowPlayingFragment. It passes true to the base constructor and sets no arguments. It parcels as
 * one int, 1, which its creator reads back and ignores.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.albumdetail.NowPlayingFragment;
import app.ui.base.BaseFragment;

public final class AlbumArtistDetailsPage extends NavigationEntry
{
    public final String name = "AlbumArtistDetails";
    public static final Parcelable.Creator<AlbumArtistDetailsPage> CREATOR = new ParcelCreator();

    public AlbumArtistDetailsPage()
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
        // A new instance on each call; nothing is cached here.
        return new NowPlayingFragment();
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

    public static final class ParcelCreator implements Parcelable.Creator<AlbumArtistDetailsPage>
    {
        @Override
        public AlbumArtistDetailsPage createFromParcel(Parcel source)
        {
            // Consumes the int written by writeToParcel so the Parcel position stays aligned.
            source.readInt();
            return new AlbumArtistDetailsPage();
        }

        @Override
        public AlbumArtistDetailsPage[] newArray(int size)
        {
            return new AlbumArtistDetailsPage[size];
        }
    }
}
