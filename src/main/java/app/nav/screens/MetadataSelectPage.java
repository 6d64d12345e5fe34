/*
 * Navigation entry for a MetadataSelectFragment that carries six values: prefKey, viewMode,
 * contentResId, categoryIndexKey, illegalVars and filename. The full constructor stores each in a
 * field and in the arguments under "metadataSelect_"-prefixed keys, and the short constructor
 * supplies defaults. The Parcel carries the six values in constructor order, so restoring rebuilds
 * both the fields and the arguments.
 */
package app.nav.screens;

import android.os.Parcel;
import android.os.Parcelable;

import app.metadata.MetadataSelectFragment;
import app.ui.base.BaseFragment;

public final class MetadataSelectPage extends NavigationEntry
{
    public static final Parcelable.Creator<MetadataSelectPage> CREATOR = new ParcelCreator();
    public final String prefKey;
    public final int viewMode;
    public final int contentResId;
    public final String categoryIndexKey;
    public final String[] illegalVars;
    public final String filename;

    public MetadataSelectPage(String prefKey, int viewMode, int contentResId, String categoryIndexKey, String[] illegalVars, String filename)
    {
        super(true);
        this.prefKey = prefKey;
        this.viewMode = viewMode;
        this.contentResId = contentResId;
        this.categoryIndexKey = categoryIndexKey;
        this.illegalVars = illegalVars;
        this.filename = filename;
        // name is declared below the constructors but set here. A final field must be assigned
        // once on every constructor path, and the short constructor reaches this one through
        // this(...).
        this.name = "MetadataSelect";

        arguments.putString("metadataSelect_prefKey", prefKey);
        arguments.putInt("metadataSelect_viewMode", viewMode);
        arguments.putInt("metadataSelect_contentResId", contentResId);
        arguments.putString("metadataSelect_categoryIndexKey", categoryIndexKey);
        arguments.putStringArray("metadataSelect_illegalVars", illegalVars);
        arguments.putString("metadataSelect_filename", filename);
    }

    public MetadataSelectPage(String prefKey, int contentResId, String categoryIndexKey)
    {
        // Defaults are viewMode 15, an empty illegalVars array rather than null, and a fixed
        // filename.
        this(prefKey, 15, contentResId, categoryIndexKey, new String[0], "/gmmp/custom_metadata.json");
    }

    public final String name;
    @Override
    public String getEntryKey()
    {
        return name;
    }

    @Override
    public BaseFragment createFragment()
    {
        return new MetadataSelectFragment();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the creator's read order: string, int, int, string, string
        // array, string.
        dest.writeString(prefKey);
        dest.writeInt(viewMode);
        dest.writeInt(contentResId);
        dest.writeString(categoryIndexKey);
        dest.writeStringArray(illegalVars);
        dest.writeString(filename);
    }

    public static final class ParcelCreator implements Parcelable.Creator<MetadataSelectPage>
    {
        @Override
        public MetadataSelectPage createFromParcel(Parcel source)
        {
            // Java evaluates arguments left to right, so the reads run in write order: the first
            // readInt becomes viewMode and the second becomes contentResId.
            return new MetadataSelectPage(source.readString(), source.readInt(), source.readInt(), source.readString(), source.createStringArray(), source.readString());
        }

        @Override
        public MetadataSelectPage[] newArray(int size)
        {
            return new MetadataSelectPage[size];
        }
    }
}
