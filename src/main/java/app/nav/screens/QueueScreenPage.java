/*
 * Navigation entry keyed "Queue" whose fragment is a MiniPlayerFragment. It passes false to the
 * base constructor, keeps no state, and parcels as one int 1 that is read back and discarded.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.player.ui.MiniPlayerFragment;
import app.ui.base.BaseFragment;

public final class QueueScreenPage extends NavigationEntry
{
    public final String name = "Queue";
    public static final Parcelable.Creator<QueueScreenPage> CREATOR = new ParcelCreator();

    public QueueScreenPage()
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
        // A new fragment on each call; nothing is cached.
        return new MiniPlayerFragment();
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

    public static final class ParcelCreator implements Parcelable.Creator<QueueScreenPage>
    {
        @Override
        public QueueScreenPage createFromParcel(Parcel source)
        {
            // Discards the int from writeToParcel so the Parcel position stays correct.
            source.readInt();
            return new QueueScreenPage();
        }

        @Override
        public QueueScreenPage[] newArray(int size)
        {
            return new QueueScreenPage[size];
        }
    }
}
