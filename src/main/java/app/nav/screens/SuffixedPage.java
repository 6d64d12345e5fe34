/*
 * Wraps another navigation entry to make a variant of it. Fragment creation, arguments and
 * reusability come from the wrapped page, while the key and entry key gain the suffix. Everything
 * but the page and suffix is derived in the constructor, so only those two are parcelled and
 * restoring recomputes the rest.
 */
package app.nav.screens;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.support.KeyUtils;
import app.ui.base.BaseFragment;

public final class SuffixedPage extends NavigationEntry
{
    public static final Parcelable.Creator<SuffixedPage> CREATOR = new ParcelCreator();
    public final NavigationEntry page;
    public final String suffix;
    public final String name;
    public final String key;
    public final boolean expandable;
    /**
     * Shadows the inherited arguments field; getArguments returns this one, taken from the wrapped
     * page when the wrapper is built.
     */
    public final Bundle arguments;

    public SuffixedPage(NavigationEntry page, String append)
    {
        // Hands the wrapped page's getSingleInstance() value to the base constructor.
        super(page.getSingleInstance());
        this.page = page;
        this.suffix = append;
        // Key and entry key are the wrapped page's, joined with the suffix by "_"
        this.key = KeyUtils.concat(page.getKey(), "_", append);
        // For example, entry key "Search" with suffix "2" gives the name "Search_2".
        this.name = KeyUtils.concat(page.getEntryKey(), "_", append);
        this.expandable = page.isReusable();

        this.arguments = page.getArguments();
    }

    @Override
    public String getEntryKey()
    {
        return name;
    }

    @Override
    public BaseFragment<?> createFragment()
    {
        return page.createFragment();
    }

    @Override
    public boolean isReusable()
    {
        return expandable;
    }

    @Override
    public Bundle getArguments()
    {
        return arguments;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeParcelable records the wrapped page's class with its data, so any parcelable entry
        // type can be restored; the suffix follows it.
        dest.writeParcelable(page, flags);
        dest.writeString(suffix);
    }

    public static final class ParcelCreator implements Parcelable.Creator<SuffixedPage>
    {
        @Override
        public SuffixedPage createFromParcel(Parcel source)
        {
            // The argument order matches the write order: the wrapped page is read first, using
            // this class's loader, and the suffix second.
            return new SuffixedPage(source.readParcelable(SuffixedPage.class.getClassLoader()), source.readString());
        }

        @Override
        public SuffixedPage[] newArray(int size)
        {
            return new SuffixedPage[size];
        }
    }
}
