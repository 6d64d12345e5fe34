/*
 * Compares FullTrack objects by name in mode 0, or Setting objects by value in any other mode,
 * through LowerCaseCompare.
 */
package app.helpers;

import java.util.Comparator;
import app.media.FullTrack;
import data.model.Setting;
import app.text.Strings;
import app.collation.LowerCaseCompare;

public final class StringComparator implements Comparator {
    public final int mode;

    public StringComparator(int i) {
        this.mode = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        String str;
        String str2;
        switch (mode) {
            case 0:
                // Only the first argument's string is passed through Strings.lowercase; the second
                // goes raw as the earlier string argument to compareLowercase.
                str2 = Strings.lowercase("getDefault(...)", ((FullTrack) obj).name, "toLowerCase(...)");
                str = ((FullTrack) obj2).name;
                break;
            default:
                str2 = Strings.lowercase("getDefault(...)", ((Setting) obj).value, "toLowerCase(...)");
                str = ((Setting) obj2).value;
                break;
        }
        return LowerCaseCompare.compareLowercase("getDefault(...)", str, "toLowerCase(...)", str2);
    }
}
