/*
 * Container screen with key "zenneTra", a title from the mainitem_albumartist_list string
 * resource, and the value 4 passed to ContainerScreen, with no state of its own.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import prirelor.gmmp.R;
import app.actions.ResourceUtils;

/**
 * List entry with key "zenneTra". The title is fetched from resources each time an instance
 * is built.
 */
public final class ZenneTraEntry extends ContainerScreen
{
    public static final Parcelable.Creator<ZenneTraEntry> CREATOR = new ParcelCreator();

    public ZenneTraEntry()
    {
        super("zenneTra", ResourceUtils.getString(R.string.mainitem_albumartist_list), 4);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes only an int 1, since there is no instance data to save; createFromParcel must
        // read exactly one int.
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<ZenneTraEntry>
    {
        @Override
        public ZenneTraEntry createFromParcel(Parcel source)
        {
            // Read and discarded before the no-argument constructor rebuilds the entry.
            source.readInt();
            return new ZenneTraEntry();
        }

        @Override
        public ZenneTraEntry[] newArray(int size)
        {
            return new ZenneTraEntry[size];
        }
    }
}
