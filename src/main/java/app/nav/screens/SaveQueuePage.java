/*
 * Navigation entry keyed "SaveQueue" that opens an app.player.ui QueueFragment, passing false to
 * the base constructor. It sets both "scrollable" and "playlistAppend" to false in its arguments.
 * With no fields to keep, it parcels as a single int 1 that the creator ignores.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.player.ui.QueueFragment;
import app.ui.base.BaseFragment;

public final class SaveQueuePage extends NavigationEntry
{
    public final String name = "SaveQueue";
    public static final Parcelable.Creator<SaveQueuePage> CREATOR = new ParcelCreator();

    public SaveQueuePage()
    {
        super(false);
        arguments.putBoolean("scrollable", false);
        // Both flags are set on each construction, so restored instances receive the same
        // arguments.
        arguments.putBoolean("playlistAppend", false);
    }

    @Override
    public String getEntryKey()
    {
        return name;
    }

    @Override
    public BaseFragment createFragment()
    {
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
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<SaveQueuePage>
    {
        @Override
        public SaveQueuePage createFromParcel(Parcel source)
        {
            source.readInt();
            return new SaveQueuePage();
        }

        @Override
        public SaveQueuePage[] newArray(int size)
        {
            return new SaveQueuePage[size];
        }
    }
}
