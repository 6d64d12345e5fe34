/*
 * Orders Release objects (mode 0) or Files (any other mode) by name, delegating the comparison to
 * LowerCaseCompare.
 */
package app.helpers;

import java.io.File;
import java.util.Comparator;
import app.media.Release;
import app.media2.FileUtils;
import app.text.Strings;
import app.collation.LowerCaseCompare;

public final class FileNameComparator implements Comparator {
    public final int mode;

    public FileNameComparator(int i) {
        this.mode = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        String str;
        String str2;
        switch (mode) {
            case 0:
                // Only the first argument's name is passed through Strings.lowercase here; the
                // second goes raw into compareLowercase.
                str2 = Strings.lowercase("getDefault(...)", ((Release) obj).name, "toLowerCase(...)");
                str = ((Release) obj2).name;
                break;
            default:
                str2 = Strings.lowercase("getDefault(...)", FileUtils.nameOfFile((File) obj), "toLowerCase(...)");
                str = FileUtils.nameOfFile((File) obj2);
                break;
        }
        // obj2's name fills the earlier string slot and obj's the later one.
        return LowerCaseCompare.compareLowercase("getDefault(...)", str, "toLowerCase(...)", str2);
    }
}
