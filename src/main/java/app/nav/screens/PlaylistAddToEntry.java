/*
 * Container screen with key "playlistAddTo", a title from the mainitem_playlist_addto string
 * resource, and the value 12 passed to ContainerScreen. It has no other state and parcels as one
 * int 1.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import prirelor.gmmp.R;
import app.actions.ResourceUtils;

public final class PlaylistAddToEntry extends ContainerScreen
{
    public static final Parcelable.Creator<PlaylistAddToEntry> CREATOR = new ParcelCreator();

    public PlaylistAddToEntry()
    {
        // The title is resolved whenever the constructor runs, including after restoring from a
        // Parcel.
        super("playlistAddTo", ResourceUtils.getString(R.string.mainitem_playlist_addto), 12);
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

    public static final class ParcelCreator implements Parcelable.Creator<PlaylistAddToEntry>
    {
        @Override
        public PlaylistAddToEntry createFromParcel(Parcel source)
        {
            // Read and ignored; the constructor rebuilds everything.
            source.readInt();
            return new PlaylistAddToEntry();
        }

        @Override
        public PlaylistAddToEntry[] newArray(int size)
        {
            return new PlaylistAddToEntry[size];
        }
    }
}
