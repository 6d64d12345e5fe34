/*
 * Stateless navigation entry keyed "PlaylistDetails" that builds an app.playlist QueueFragment,
 * passing true to the base constructor and adding no arguments. It parcels as one int 1, which
 * createFromParcel reads and ignores before calling the no-argument constructor.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.playlist.QueueFragment;
import app.ui.base.BaseFragment;

public final class PlaylistDetailsAltPage extends NavigationEntry
{
    public final String name = "PlaylistDetails";
    public static final Parcelable.Creator<PlaylistDetailsAltPage> CREATOR = new ParcelCreator();

    public PlaylistDetailsAltPage()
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
        // A new fragment on each call; the entry keeps no reference to it.
        return new QueueFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // One int only, to match the one readInt on restore.
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<PlaylistDetailsAltPage>
    {
        @Override
        public PlaylistDetailsAltPage createFromParcel(Parcel source)
        {
            source.readInt();
            return new PlaylistDetailsAltPage();
        }

        @Override
        public PlaylistDetailsAltPage[] newArray(int size)
        {
            return new PlaylistDetailsAltPage[size];
        }
    }
}
