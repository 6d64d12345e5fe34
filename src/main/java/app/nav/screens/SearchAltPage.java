/*
 * Stateless navigation entry keyed "Search" that builds a SelectableFragment, passes true to the
 * base constructor and sets no arguments. Its Parcel form is one int 1 that createFromParcel reads
 * and ignores.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.selection.adapter.SelectableFragment;
import app.ui.base.BaseFragment;

public final class SearchAltPage extends NavigationEntry
{
    public final String name = "Search";
    public static final Parcelable.Creator<SearchAltPage> CREATOR = new ParcelCreator();

    public SearchAltPage()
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
        // A new fragment for each call.
        return new SelectableFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // One int only, to match the single read on restore.
        dest.writeInt(1);
    }

    public static final class ParcelCreator implements Parcelable.Creator<SearchAltPage>
    {
        @Override
        public SearchAltPage createFromParcel(Parcel source)
        {
            // The value is unused; only the read itself matters.
            source.readInt();
            return new SearchAltPage();
        }

        @Override
        public SearchAltPage[] newArray(int size)
        {
            return new SearchAltPage[size];
        }
    }
}
