/*
 * Navigation entry keyed "Settings" that opens an app.settings2 NavigationFragment for a list of
 * resource ids. It puts the ids and a back-button flag into the inherited arguments and writes
 * both to a Parcel.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.settings2.NavigationFragment;
import app.ui.base.BaseFragment;
import app.collections.ListUtils;

public final class SettingsPage extends NavigationEntry
{
    public final String name = "Settings";
    /**
     * Stored as passed, not copied. The list and each element must be non-null, since the
     * constructor converts it and writeToParcel unboxes every element.
     */
    public final List<Integer> resIds;
    public final boolean showBack;
    public static final Parcelable.Creator<SettingsPage> CREATOR = new ParcelCreator();

    public SettingsPage(List<Integer> resIds, boolean showBack)
    {
        super(false);
        this.resIds = resIds;
        this.showBack = showBack;

        // Kept twice: as an int array under "RES_ID" for the fragment, and as the list field used
        // by writeToParcel.
        arguments.putIntArray("RES_ID", ListUtils.toIntArray(resIds));
        arguments.putBoolean("showBack", showBack);
    }

    @Override
    public String getEntryKey()
    {
        return name;
    }

    @Override
    public BaseFragment createFragment()
    {
        return new NavigationFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The layout is the count, then each id, then showBack as 1 or 0. For example, ids [3, 7,
        // 8] with false write 3, 3, 7, 8, 0.
        dest.writeInt(resIds.size());
        for(int i : resIds)
        {
            dest.writeInt(i);
        }
        dest.writeInt(showBack ? 1 : 0);
    }

    public static final class ParcelCreator implements Parcelable.Creator<SettingsPage>
    {
        @Override
        public SettingsPage createFromParcel(Parcel source)
        {
            int count = source.readInt();
            List<Integer> resIds = new ArrayList<Integer>(count);
            for(int i = 0; i != count; ++i)
            {
                resIds.add(source.readInt());
            }
            // Any nonzero value restores true.
            boolean showBack = (source.readInt() != 0);
            return new SettingsPage(resIds, showBack);
        }

        @Override
        public SettingsPage[] newArray(int size)
        {
            return new SettingsPage[size];
        }
    }
}
