/*
 * Stateless navigation entry keyed "SmartDetails" that creates an app.filter
 * PlaylistDetailFragment, passes true to the base constructor and sets no arguments. It parcels as
 * one int 1 that the creator discards.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.filter.PlaylistDetailFragment;
import app.ui.base.BaseFragment;

public final class SmartDetailsPage extends NavigationEntry
{
    public final String name = "SmartDetails";
    public static final Parcelable.Creator<SmartDetailsPage> CREATOR = new ParcelCreator();

    public SmartDetailsPage()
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
        // Returns a fresh fragment each time.
        return new PlaylistDetailFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Exactly one int, paired with the one readInt in createFromParcel.
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<SmartDetailsPage>
    {
        @Override
        public SmartDetailsPage createFromParcel(Parcel source)
        {
            // The value is never checked.
            source.readInt();
            return new SmartDetailsPage();
        }

        @Override
        public SmartDetailsPage[] newArray(int size)
        {
            return new SmartDetailsPage[size];
        }
    }
}
