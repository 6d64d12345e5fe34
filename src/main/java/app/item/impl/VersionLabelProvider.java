/*
 * Makes a display label from an integer version code and carries its format and prefix through a
 * Parcel; writeToParcel writes the format's ordinal, then the pattern, and CREATOR reads them back
 * in that same order.
 */
package app.item.impl;

import android.os.Parcel;
import android.os.Parcelable;

import app.item.LabelProvider;

import java.util.Locale;

/**
 * The title of a release that names no version: the version code written as a version (code 203
 * gives "2.3" in MajorMinor; Major gives "2"), after the pattern text.
 */
public final class VersionLabelProvider implements LabelProvider {

    public enum VersionFormat {
        Major,
        MajorMinor
    }

    public VersionFormat format = VersionFormat.MajorMinor;
    public String pattern = "";

    public static final Parcelable.Creator<VersionLabelProvider> CREATOR = new Parcelable.Creator<VersionLabelProvider>() {
        @Override
        public VersionLabelProvider createFromParcel(Parcel source) {
            VersionLabelProvider provider = new VersionLabelProvider();
            // Indexes values() by the written ordinal, so reordering or inserting VersionFormat
            // constants changes what a parcel decodes to.
            provider.format = VersionFormat.values()[source.readInt()];
            provider.pattern = source.readString();
            return provider;
        }

        @Override
        public VersionLabelProvider[] newArray(int size) {
            return new VersionLabelProvider[size];
        }
    };

    @Override
    public String getLabel(int versionCode) {
        // The minor part is not zero-padded: 1205 gives "12.5" and 1250 gives "12.50"; Locale.US
        // keeps the digits ASCII.
        String version = format == VersionFormat.Major
                ? String.valueOf(versionCode / 100)
                : String.format(Locale.US, "%d.%d", versionCode / 100, versionCode % 100);
        // A null pattern adds nothing to the label.
        return (pattern != null ? pattern : "") + version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(format.ordinal());
        dest.writeString(pattern);
    }
}
