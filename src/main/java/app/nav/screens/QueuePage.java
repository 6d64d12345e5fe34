/*
 * Navigation entry keyed "Queue" that creates a QueueDialogFragment, passes false to the base
 * constructor and sets no arguments. Its Parcel form is one int 1, which the creator reads and
 * ignores.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.queue2.QueueDialogFragment;
import app.ui.base.BaseFragment;

public final class QueuePage extends NavigationEntry
{
    public final String name = "Queue";
    public static final Parcelable.Creator<QueuePage> CREATOR = new ParcelCreator();

    public QueuePage()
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
        // Returns a new fragment on every call.
        return new QueueDialogFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Must write exactly one int, since createFromParcel reads exactly one.
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<QueuePage>
    {
        @Override
        public QueuePage createFromParcel(Parcel source)
        {
            source.readInt();
            return new QueuePage();
        }

        @Override
        public QueuePage[] newArray(int size)
        {
            return new QueuePage[size];
        }
    }
}
