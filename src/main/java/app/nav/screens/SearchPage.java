/*
 * Navigation entry keyed "Search" that builds a SearchResultsFragment, with "showBack" set to
 * false in its arguments and true passed to the base constructor. It parcels as one int 1, which
 * is ignored on restore.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.selection.adapter.SearchResultsFragment;
import app.ui.base.BaseFragment;

public final class SearchPage extends NavigationEntry
{
    public final String name = "Search";
    public static final Parcelable.Creator<SearchPage> CREATOR = new ParcelCreator();

    public SearchPage()
    {
        super(true);
        // Fixed in the constructor, so no Parcel field is needed for it and restored instances get
        // false again.
        arguments.putBoolean("showBack", false);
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
        return new SearchResultsFragment();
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

    public static final class ParcelCreator implements Parcelable.Creator<SearchPage>
    {
        @Override
        public SearchPage createFromParcel(Parcel source)
        {
            source.readInt();
            return new SearchPage();
        }

        @Override
        public SearchPage[] newArray(int size)
        {
            return new SearchPage[size];
        }
    }
}
