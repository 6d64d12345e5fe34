/*
 * Container screen with key "podcast", a title from the mainitem_podcast string resource, and the
 * value 4 passed to ContainerScreen. It parcels as one int 1.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import prirelor.gmmp.R;
import app.actions.ResourceUtils;

public final class PodcastEntry extends ContainerScreen
{
    public static final Parcelable.Creator<PodcastEntry> CREATOR = new ParcelCreator();

    public PodcastEntry()
    {
        // The title is looked up again whenever an instance is constructed, including on restore.
        super("podcast", ResourceUtils.getString(R.string.mainitem_podcast), 4);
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

    public static final class ParcelCreator implements Parcelable.Creator<PodcastEntry>
    {
        @Override
        public PodcastEntry createFromParcel(Parcel source)
        {
            // Consumes the int written above; its value is unused.
            source.readInt();
            return new PodcastEntry();
        }

        @Override
        public PodcastEntry[] newArray(int size)
        {
            return new PodcastEntry[size];
        }
    }
}
