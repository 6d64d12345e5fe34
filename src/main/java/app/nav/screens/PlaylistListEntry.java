/*
 * Container screen with key "playlistList", a title from the mainitem_playlist_list string
 * resource, and the value 4 passed to ContainerScreen. It has no state of its own and parcels as
 * one int 1.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import prirelor.gmmp.R;
import app.actions.ResourceUtils;

public final class PlaylistListEntry extends ContainerScreen
{
    public static final Parcelable.Creator<PlaylistListEntry> CREATOR = new ParcelCreator();

    public PlaylistListEntry()
    {
        // The title lookup happens on every construction, restores included.
        super("playlistList", ResourceUtils.getString(R.string.mainitem_playlist_list), 4);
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

    public static final class ParcelCreator implements Parcelable.Creator<PlaylistListEntry>
    {
        @Override
        public PlaylistListEntry createFromParcel(Parcel source)
        {
            // The value is ignored; the no-argument constructor restores everything.
            source.readInt();
            return new PlaylistListEntry();
        }

        @Override
        public PlaylistListEntry[] newArray(int size)
        {
            return new PlaylistListEntry[size];
        }
    }
}
