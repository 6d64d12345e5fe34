/*
 * Static string helpers for tag text: separator normalizing, case-insensitive containment tests,
 * splitting, word capitalizing and file-name cleanup. Each method reads only its arguments and the
 * shared compiled commaPattern.
 */
package app.helpers;

import app.text.NameUtils;
import app.text.Strings;
import app.ui.preferences.LifecycleUtilsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class TextUtils2 {
    // Commas not followed by whitespace or a digit, or commas between a non-digit and a digit
    public static final Regex commaPattern = new Regex(",(?!\\s|\\d)|(?<!\\d),(?=\\d)");

    /**
     * With isVorbis, every ";" becomes ", ", so "Rock;Pop" gives "Rock, Pop". Otherwise
     * commaPattern turns "Rock,Pop" into "Rock, Pop", while "1,000" and "a, b" stay as they are.
     */
    public static final String normalizeSeparators(String str, boolean isVorbis) {
        if (isVorbis) {
            return StringsKt.replace(str, ";", ", ", false);
        }
        return commaPattern.replace(str, ", ");
    }

    public static final boolean containsAllIgnoreCase(String str, ArrayList<String> arrayList) {
        // An empty list gives true here, while containsAnyIgnoreCase gives false for one.
        if (arrayList.isEmpty()) {
            return true;
        }
        for (String str2 : arrayList) {
            if (!StringsKt.contains(str, str2, true)) {
                return false;
            }
        }
        return true;
    }

    public static final boolean containsAnyIgnoreCase(String str, List<String> list) {
        if (list.isEmpty()) {
            return false;
        }
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            if (StringsKt.contains(str, it.next(), true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the two strings differ but match ignoring case: "Abba" and "ABBA"
     * give true, while "abba" and "abba" give false.
     */
    public static final boolean equalsIgnoreCaseOnly(String str, String str2) {
        return !str.equals(str2) && str.equalsIgnoreCase(str2);
    }

    /**
     * Empty parts are dropped before trimming, so a blank part survives as an empty string. For
     * example, splitting "a, ,b" on "," gives ["a", "", "b"].
     */
    public static final ArrayList splitNonEmpty(String str, String str2) {
        Iterable parts = StringsKt.split(str, new String[]{str2}, false, 0);
        ArrayList arrayList = new ArrayList();
        for (Object obj : parts) {
            if (((String) obj).length() > 0) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(StringsKt.trim((CharSequence) (String) it.next()).toString());
        }
        return arrayList2;
    }

    public static final String emptyToNull(String str) {
        if (str.length() > 0) {
            return str;
        }
        return null;
    }

    public static final String capitalizeWords(String str) {
        // Splits on whitespace, rejoins the words with single spaces and uses the default locale's
        // case rules, so "hELLO   wORLD" becomes "Hello World". The index i keeps a space from
        // following the last word.
        StringTokenizer stringTokenizer = new StringTokenizer(str);
        int tokenCount = stringTokenizer.countTokens();
        String str2 = "";
        int i = 0;
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            str2 = NameUtils.concat(str2, token.substring(0, 1).toUpperCase(Locale.getDefault()));
            if (token.length() > 1) {
                str2 = NameUtils.concat(str2, Strings.lowerCase("getDefault(...)", token.substring(1, token.length()), "toLowerCase(...)"));
            }
            if (i != tokenCount - 1) {
                str2 = NameUtils.concat(str2, " ");
            }
            i++;
        }
        return str2;
    }

    public static final String sanitizeFileName(String str) {
        // The pattern matches every character other than ASCII letters, digits, dot and hyphen,
        // and "_" is passed as the replacement.
        return LifecycleUtilsKt.regexReplace("[^a-zA-Z0-9\\.\\-]", str, "_");
    }
}
