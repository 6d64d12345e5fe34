/*
 * Navigation entry keyed "PlaylistList" that creates an app.playlistlist ToolbarTitleFragment,
 * passes false to the base constructor and sets no arguments. Nothing is stored per instance, so
 * it parcels as one int 1 that the creator reads and throws away.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.playlistlist.ToolbarTitleFragment;
import app.ui.base.BaseFragment;

public final class PlaylistListPage extends NavigationEntry
{
    public final String name = "PlaylistList";
    public static final Parcelable.Creator<PlaylistListPage> CREATOR = new ParcelCreator();

    public PlaylistListPage()
    {
        super(false);
    }

    @Override
    public String getEntryKey()
    {
        return name;
    }

    @Override
    public BaseFragment createFragment()
    {
        // A fresh fragment on each call.
        return new ToolbarTitleFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Exactly one int, matching the single readInt in createFromParcel.
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<PlaylistListPage>
    {
        @Override
        public PlaylistListPage createFromParcel(Parcel source)
        {
            source.readInt();
            return new PlaylistListPage();
        }

        @Override
        public PlaylistListPage[] newArray(int size)
        {
            return new PlaylistListPage[size];
        }
    }
}
