/*
 * Navigation entry that opens an app.settings2 NavigationFragment for a list of resource ids. The
 * constructor puts the ids and a back-button flag into the inherited arguments, and the same two
 * values travel through a Parcel.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.settings2.NavigationFragment;
import app.ui.base.BaseFragment;
import app.collections.ListUtils;

public final class AdvancedSettingsPage extends NavigationEntry
{
    public final String name = "AdvancedSettings";
    /**
     * Stored as passed, not copied. The list and each element must be non-null, since the
     * constructor converts it and writeToParcel unboxes every element.
     */
    public final List<Integer> resIds;
    public final boolean showBack;
    public static final Parcelable.Creator<AdvancedSettingsPage> CREATOR = new ParcelCreator();

    public AdvancedSettingsPage(List<Integer> resIds, boolean showBack)
    {
        super(false);
        this.resIds = resIds;
        this.showBack = showBack;

        // The ids are held twice: as an int array under "RES_ID" for the fragment, and as the list
        // field that writeToParcel uses.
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
        // The layout is the count, then each id, then showBack as 1 or 0. For example, ids [5, 9]
        // with true write 2, 5, 9, 1.
        dest.writeInt(resIds.size());
        for(int i : resIds)
        {
            dest.writeInt(i);
        }
        dest.writeInt(showBack ? 1 : 0);
    }

    public static final class ParcelCreator implements Parcelable.Creator<AdvancedSettingsPage>
    {
        @Override
        public AdvancedSettingsPage createFromParcel(Parcel source)
        {
            // Reads in writeToParcel's order; the count fixes how many ints come before the flag.
            int count = source.readInt();
            List<Integer> resIds = new ArrayList<Integer>(count);
            for(int i = 0; i != count; ++i)
            {
                resIds.add(source.readInt());
            }
            // Any nonzero value restores true.
            boolean showBack = (source.readInt() != 0);
            return new AdvancedSettingsPage(resIds, showBack);
        }

        @Override
        public AdvancedSettingsPage[] newArray(int size)
        {
            return new AdvancedSettingsPage[size];
        }
    }
}
