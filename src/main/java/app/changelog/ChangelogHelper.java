package app.changelog;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.core.content.pm.PackageInfoCompat;

import app.ui.items.RowItem;

import java.util.ArrayList;

/**
 * Helpers of the changelog dialog.
 */
public final class ChangelogHelper {

    private ChangelogHelper() {
    }

    /** The installed app's version code, 0 when the package manager does not know it. */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (int) PackageInfoCompat.getLongVersionCode(info);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The rows of items that are primary (summary rows) when primary is set, else the others. */
    public static ArrayList<Object> filterByPrimary(ArrayList<Object> items, boolean primary) {
        ArrayList<Object> result = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof RowItem && ((RowItem) item).isEnabled() == primary) {
                result.add(item);
            }
        }
        return result;
    }
}
