/*
 * Holds the options for a changelog dialog, decides whether to show it, and turns a parsed
 * changelog resource into the flat row list the dialog displays. show compares a stored version
 * code with the current app version, passes this builder to ChangelogDialogFragment inside a
 * Bundle, and then records the current version. getChangelogItems loads headers with their
 * children, filters by minimum version and by filter, optionally groups and collapses rows per
 * release, and finally drops empty headers. writeToParcel and CREATOR must handle the fields in
 * exactly the same order.
 */
package app.changelog;

import app.support.ErrorLogger;

import app.item.Expandable;
import app.item.ItemComparator;
import app.item.LabelProvider;
import app.item.SectionItemType;
import app.item.TypeProvider;
import app.item.VersionedItem;

import app.item.impl.DefaultSectionItemType;
import app.item.impl.VersionLabelProvider;

import app.changelog.ui.ChangelogAdapter;
import app.changelog.ui.ChangelogDialogFragment;

import app.norrolix.ResourceEncoder;

import app.ui.items.HeaderItem;
import app.ui.items.RowItem;
import app.ui.items.MoreItems;

import changelog.ChangeLogUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import prirelor.gmmp.R;

public final class ChangelogBuilder implements Parcelable {

    /**
     * Lowest version code whose entries are listed; any value not above zero turns this filter
     * off. show may raise it.
     */
    public int minVersionCode;
    public boolean showOnlyOnce;

    /**
     * Optional predicate; items for which isExpanded returns false are removed, and null keeps
     * every item.
     */
    public Expandable filter;

    /**
     * Handed to the changelog loader unchanged; may be null.
     */
    public ItemComparator ignoredItems;

    /**
     * Must stay non-null, because writeToParcel calls getClass on it without a presence byte.
     */
    public SectionItemType sortOrder;

    /**
     * Label format given to the loader; it defaults to MajorMinor with an empty pattern and, like
     * sortOrder, must be non-null for parceling.
     */
    public LabelProvider versionFormat;

    /**
     * Raw resource id handed to the loader as the changelog source.
     */
    public int styleRes;

    /**
     * When true, show opens the dialog only if the app version rose since the version stored in
     * preferences.
     */
    public boolean showOnChange;

    public boolean showFooter;
    /**
     * When true, rows are regrouped under their header; collapseGroups then folds each group's
     * non-primary rows into a single MoreItems entry.
     */
    public boolean groupByRelease;
    public boolean collapseGroups;

    /**
     * These texts may be null; writeString and readString carry null through the parcel.
     */
    public String title;
    public String positiveText;
    public String negativeText;

    public ChangelogBuilder() {
        minVersionCode = -1;
        showOnlyOnce = false;
        filter = null;
        ignoredItems = null;
        sortOrder = new DefaultSectionItemType();
        VersionLabelProvider.VersionFormat format = VersionLabelProvider.VersionFormat.MajorMinor;
        VersionLabelProvider labelProvider = new VersionLabelProvider();
        labelProvider.format = format;
        labelProvider.pattern = "";
        versionFormat = labelProvider;
        styleRes = R.raw.changelog;
        showOnChange = false;
        showFooter = false;
        groupByRelease = false;
        collapseGroups = false;
        title = null;
        positiveText = null;
        negativeText = null;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Each nullable object is preceded
     * by a presence byte, and each object is read back with ResourceEncoder from the class name
     * and parcelable written together.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            // The no-op constructor skips the defaults, because every field is overwritten from
            // the parcel immediately afterwards.
            ChangelogBuilder builder = new ChangelogBuilder(0);
            builder.minVersionCode = source.readInt();
            builder.showOnlyOnce = source.readByte() != 0;

            boolean hasPipe = source.readByte() != 0;
            builder.filter = hasPipe ? (Expandable) ResourceEncoder.readParcelableByName(source) : null;

            boolean hasPipe1 = source.readByte() != 0;
            builder.ignoredItems = hasPipe1 ? (ItemComparator) ResourceEncoder.readParcelableByName(source) : null;

            builder.sortOrder = (SectionItemType) ResourceEncoder.readParcelableByName(source);
            builder.versionFormat = (LabelProvider) ResourceEncoder.readParcelableByName(source);

            builder.styleRes = source.readInt();

            builder.showOnChange = source.readByte() != 0;
            builder.showFooter = source.readByte() != 0;
            builder.groupByRelease = source.readByte() != 0;
            builder.collapseGroups = source.readByte() != 0;
            builder.title = source.readString();
            builder.positiveText = source.readString();
            builder.negativeText = source.readString();

            return builder;
        }


        @Override
        public Object[] newArray(int size) {
            return new ChangelogBuilder[size];
        }
    };

    public void show(AppCompatActivity activity, boolean ignoreChangelogPref) {
        Integer oldChanges = null;
        if (showOnChange) {
            SharedPreferences pref = activity.getSharedPreferences("com.michaelflisar.changelog", 0);
            int lastVersionCode = pref.getInt("changelogVersion", -1);
            int currentVersionCode = ChangelogHelper.getAppVersionCode(activity);
            // A stored -1 means no version was ever recorded, which counts as nothing new.
            // Example: stored 41 and current 43 give oldChanges 42, so only entries from version
            // 42 upward appear.
            if (lastVersionCode != -1 && lastVersionCode < currentVersionCode) {
                oldChanges = lastVersionCode + 1;
            }
            // Only raises the minimum; a higher minimum already set by the caller is kept.
            if (oldChanges != null && oldChanges > minVersionCode) {
                minVersionCode = oldChanges;
            }
            // Nothing new to show: store the current version so the next comparison starts from
            // it, and return without opening the dialog.
            if (oldChanges == null) {
                SharedPreferences prefs = activity.getSharedPreferences("com.michaelflisar.changelog", 0);
                int version = ChangelogHelper.getAppVersionCode(activity);
                prefs.edit().putInt("changelogVersion", version).apply();
                return;
            }
        }

        // changes are there or no automatic change check is wished => always show panel
        Bundle args = new Bundle();
        // The dialog gets this builder through writeToParcel, so every object field set here must
        // be Parcelable.
        args.putParcelable("builder", this);

        ChangelogDialogFragment settingsDialog = new ChangelogDialogFragment();
        // ignoreChangelogPref only selects the theme here: dark when true, light when false.
        settingsDialog.setStyle(0, ignoreChangelogPref ? R.style.ChangelogDialog_Dark : R.style.ChangelogDialog_Light);
        settingsDialog.setArguments(args);
        settingsDialog.show(activity.getSupportFragmentManager(), ChangelogDialogFragment.class.getName());

        // Recording the version after showing keeps the same changes from appearing again on the
        // next showOnChange check.
        SharedPreferences prefs = activity.getSharedPreferences("com.michaelflisar.changelog", 0);
        int version = ChangelogHelper.getAppVersionCode(activity);
        prefs.edit().putInt("changelogVersion", version).apply();
    }

    /**
     * Returns null, after logging the error, when the changelog cannot be loaded; callers must
     * handle that case.
     */
    public ArrayList getChangelogItems(Context context) {
        TaskMapper result;
        try {
            result = ChangeLogUtils.loadChangeLog(context, styleRes, versionFormat, ignoredItems);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }

        // load changelog data
        ArrayList<HeaderItem> versions = (ArrayList<HeaderItem>) result.payload;
        // Flattened so that each header is followed directly by its children, for example [H2, a,
        // b, H1, c].
        ArrayList<Object> source = new ArrayList<>();
        for (HeaderItem version : versions) {
            source.add(version);
            source.addAll(version.children);
        }

        // apply changelog version filter
        ArrayList<Object> changeLogItems = new ArrayList<>();
        // While this filter is active, only VersionedItem entries at or above minVersionCode
        // survive; entries of any other type are dropped.
        if (minVersionCode > 0) {
            for (int i = 0; i < source.size(); i++) {
                if (source.get(i) instanceof VersionedItem && ((VersionedItem) source.get(i)).getVersionCode() >= minVersionCode) {
                    changeLogItems.add(source.get(i));
                }
            }
        }
        else {
            changeLogItems.addAll(source);
        }

        if (filter != null) {
            // Walks backwards so that removing an index does not shift the items still to be
            // visited; every item must be a TypeProvider or the cast fails.
            for (int i = changeLogItems.size() - 1; i >= 0; i--) {
                TypeProvider item = (TypeProvider) changeLogItems.get(i);
                if (!filter.isExpanded(item)) {
                    changeLogItems.remove(i);
                }
            }
        }

        if (groupByRelease) {
            // split the items into groups, each starting at a header
            ArrayList<Pair<HeaderItem, ArrayList<Object>>> groups = new ArrayList<>();
            ArrayList<Object> children = null;
            // Grouping needs the list to start with a HeaderItem. Until the first header,
            // children is null.
            for (int i = 0; i < changeLogItems.size(); i++) {
                if (changeLogItems.get(i) instanceof HeaderItem) {
                    HeaderItem header = (HeaderItem) changeLogItems.get(i);
                    // Later non-header items are appended to this group through the shared
                    // children reference, until the next header starts a new list.
                    children = new ArrayList<>();
                    groups.add(new Pair<>(header, children));
                } else {
                    children.add(changeLogItems.get(i));
                }
            }

            changeLogItems = new ArrayList<>();
            nextGroup:
            for (int i = 0; i < groups.size(); i++) {
                HeaderItem header = groups.get(i).first;
                ArrayList<Object> items = groups.get(i).second;
                changeLogItems.add(header);
                if (collapseGroups) {
                    // a group without primary rows is shown in full
                    boolean hasPrimary = false;
                    for (int j = 0; j < items.size(); j++) {
                        if (items.get(j) instanceof RowItem && ((RowItem) items.get(j)).isEnabled()) {
                            hasPrimary = true;
                            break;
                        }
                    }
                    if (!hasPrimary) {
                        changeLogItems.addAll(items);
                        continue nextGroup;
                    }
                }
                // Lists the rows filterByPrimary selects as primary; then, if any RowItem in the
                // group is disabled, adds a single MoreItems built from the non-primary rows.
                changeLogItems.addAll(ChangelogHelper.filterByPrimary(items, true));
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j) instanceof RowItem && !((RowItem) items.get(j)).isEnabled()) {
                        changeLogItems.add(new MoreItems(ChangelogHelper.filterByPrimary(items, false)));
                        // Stopping at the first disabled row gives each group at most one
                        // MoreItems entry.
                        break;
                    }
                }
            }
        }

        // drop a header that is directly followed by another header
        for (int i = changeLogItems.size() - 2; i >= 0; i--) {
            // Starting at the second-to-last item keeps i + 1 in range, and a header at the very
            // end is kept. Example: [H3, H2, x] loses H3 and becomes [H2, x].
            if (changeLogItems.get(i) instanceof HeaderItem && changeLogItems.get(i + 1) instanceof HeaderItem) {
                changeLogItems.remove(i);
            }
        }

        return changeLogItems;
    }

    /**
     * The adapter starts with an empty item list and receives this builder; the adapter is
     * returned so the caller can keep working with it.
     */
    public ChangelogAdapter setupRecyclerView(RecyclerView rv) {
        Context context = rv.getContext();
        ArrayList items = new ArrayList<>();
        ChangelogAdapter adapter = new ChangelogAdapter(context, this, items);
        rv.getContext();
        rv.setLayoutManager (new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        return adapter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match CREATOR; a new field has to be added at the same position in
        // both.
        dest.writeInt(minVersionCode);
        dest.writeByte(showOnlyOnce ? (byte) 1 : (byte) 0);

        // A presence byte comes before each optional object, so the reader knows whether a class
        // name and parcelable follow.
        dest.writeByte(filter != null ? (byte) 1 : (byte) 0);
        if (filter != null) {
            dest.writeString(filter.getClass().getCanonicalName());
            dest.writeParcelable(filter, 0);
        }

        dest.writeByte(ignoredItems != null ? (byte) 1 : (byte) 0);
        if (ignoredItems != null) {
            dest.writeString(ignoredItems.getClass().getCanonicalName());
            dest.writeParcelable(ignoredItems, 0);
        }

        dest.writeString(sortOrder.getClass().getCanonicalName());
        dest.writeParcelable(sortOrder, 0);

        dest.writeString(versionFormat.getClass().getCanonicalName());
        dest.writeParcelable(versionFormat, 0);

        dest.writeInt(styleRes);

        dest.writeByte(showOnChange ? (byte) 1 : (byte) 0);

        dest.writeByte(showFooter ? (byte) 1 : (byte) 0);
        dest.writeByte(groupByRelease ? (byte) 1 : (byte) 0);
        dest.writeByte(collapseGroups ? (byte) 1 : (byte) 0);

        dest.writeString(title);
        dest.writeString(positiveText);
        dest.writeString(negativeText);
    }

    // leaves all fields at their defaults; used when restoring from a parcel
    public ChangelogBuilder(int ignored) {
    }

}
