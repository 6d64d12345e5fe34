/*
 * Builds a change log from an Android raw or xml resource. Each release element becomes a
 * HeaderItem in the TaskMapper payload, and its recognised child tags become RowItem children.
 * Children are matched by name against a tag set held in the shared, lazily created
 * SongFilter.instance, and they can be sorted afterwards. The same class also validates number
 * strings and system properties, compares characters, maps command codes to icon drawables, and
 * rewrites the first sort column to a custom sort alias. Its fragment attach callback does
 * nothing.
 */
package changelog;

import app.text.Strings;

import exceptions.ChangeLogException;

import prirelor.gmmp.R;
import query.QueryOrderBy;

import text.NumberParser;

import tags.ChangeLogTag;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import app.changelog.SongFilter;
import app.changelog.TaskMapper;

import app.helpers.TaskHelpers;

import app.item.ItemComparator;
import app.item.LabelProvider;

import app.media.AppUtils;
import text.StringUtils;

import app.query.AlbumColumn;
import app.query.AliasedField;
import app.query.ArtistColumn;
import app.query.ArtistSearchColumn;
import app.query.CollateNoCaseField;
import app.query.ComposerColumn;
import app.query.CustomQueryField;
import app.query.IgnorePrefixField;
import app.query.NamedField;

import app.ranges.IntRange2;

import app.ui.items.HeaderItem;
import app.ui.items.RowItem;


import app.util6.Pair2;

import collections.CollectionUtils;
import kotlin.collections.EmptyList;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * Static helpers for number parsing, change log XML loading and sort fields.
 */
public final class ChangeLogUtils implements FragmentOnAttachListener {

    public static Class cachedClass;

    /**
     * Rejects strings longer than 10000 characters before any parsing is attempted. Such a string
     * is always longer than 30 characters, so the message quotes the first 30 safely.
     */
    public static void checkNumberLength(String str) {
        if (str.length() > 10000) {
            throw new NumberFormatException(StringUtils.concat("Number string too large: ", str.substring(0, 30), "..."));
        }
    }

    /**
     * Accepts 2 through 36 inclusive, because 37 is exclusive. So 36 passes, while 1 and 37 throw
     * with the valid range appended to the message.
     */
    public static void checkRadix(int radix) {
        if (2 <= radix && radix < 37) {
            return;
        }
        throw new IllegalArgumentException(TaskHelpers.buildString(radix, "radix ", " was not in valid range ").append(new IntRange2(2, 36, 1)).toString());
    }

    /**
     * Closes every non-null argument and swallows its IOException, so one failed close does not
     * stop the rest. Null entries are skipped, which lets loadChangeLog pass its null stream for
     * xml resources. Runtime exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable... streams) {
        for (Closeable closeable : streams)
            if (closeable != null)
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
    }

    /**
     * Identical chars match at once. With ignoreCase, it compares the upper cases and then the
     * lower cases of those upper cases. This catches letters that only agree after both
     * conversions, for example 'a' and 'A' both become 'A'.
     */
    public static final boolean charEqualsIgnoreCase(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (ignoreCase) {
            char upperCase = Character.toUpperCase(first);
            char otherUpperCase = Character.toUpperCase(second);
            if (upperCase == otherUpperCase || Character.toLowerCase(upperCase) == Character.toLowerCase(otherUpperCase)) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isBlankChar(char ch) {
        // Counts Unicode space characters too. So the no-break space U+00A0, which isWhitespace
        // rejects, is still treated as blank.
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    /**
     * Applies the length guard, lets BigDecimal throw NumberFormatException on malformed text,
     * then rejects scales of 10000 or more in absolute value. For example, "1E-20000" has scale
     * 20000 and fails.
     */
    public static BigDecimal parseBigDecimal(String str) {
        checkNumberLength(str);
        BigDecimal bigDecimal = new BigDecimal(str);
        // Widening to long before abs keeps the result non-negative even for a scale of
        // Integer.MIN_VALUE, where int abs would stay negative.
        if (Math.abs((long) bigDecimal.scale()) >= 10000) {
            throw new NumberFormatException("Number has unsupported scale: ".concat(str));
        }
        return bigDecimal;
    }

    /**
     * Walks events until END_DOCUMENT and returns at once for a null parser. The payload of
     * changeLog must be an ArrayList, because each release start tag appends one HeaderItem to it
     * in document order.
     */
    public static void parseChangeLog(XmlPullParser parser, TaskMapper changeLog, LabelProvider defaultTitleProvider) throws ChangeLogException, IOException, XmlPullParserException {
        if (parser == null) {
            return;
        }

        String changeLogText = null;
        boolean isSummary = false;
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

            // RELEASE
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("release")) {
                parser.require(XmlPullParser.START_TAG, null, "release");
                String versionName = parser.getAttributeValue(null, "versionName");
                String versionCodeString = parser.getAttributeValue(null, "versionCode");
                // Stays -1 when the attribute is missing or not an integer.
                int versionCode = -1;
                if (versionCodeString != null) {
                    try {
                        versionCode = Integer.parseInt(versionCodeString);
                    } catch (NumberFormatException e) {
                        String.format("Could not parse versionCode value '%s' to an Integer, found following value: '%s'. Filtering based on versionCode can't work in this case!", versionName, versionCodeString);
                    }
                }
                String changeLogDate = parser.getAttributeValue(null, "date");
                String releaseFilter = parser.getAttributeValue(null, "filter");
			    
				 // If release versionName was not defined, get versionName from defaultTitleProvider.
                if(versionName == null) {
                    // The provider is asked with the versionCode, which may be -1.
                    versionName = defaultTitleProvider.getLabel(versionCode);
                }
				
                HeaderItem header = new HeaderItem(versionName, versionCode, changeLogDate);
                ArrayList HeaderList = (ArrayList) changeLog.payload;
                HeaderList.add(header);
                // parse children of RELEASE
                while (parser.next() != XmlPullParser.END_TAG) {

                    if (parser.getEventType() != XmlPullParser.START_TAG)
                        continue;

                    ChangeLogTag changeLogTag = null;
                    String tagForCheck = parser.getName();
                    // lazily create the shared set of known tags
                    SongFilter knownTags = SongFilter.instance;
                    if (knownTags == null) {
                        knownTags = new SongFilter(0);
                        SongFilter.instance = knownTags;
                    }
                    for (ChangeLogTag tag : (HashSet<ChangeLogTag>) knownTags.source) {
                        if (tag.getName().equals(tagForCheck)) {
                            changeLogTag = tag;
                            break;
                        }
                    }

                    if (changeLogTag != null) {
                        String title = parser.getAttributeValue(null, "title");
                        String filter = parser.getAttributeValue(null, "filter");

                        String type = parser.getAttributeValue(null, "type");
                        // Matched case-insensitively, so "SUMMARY" counts. A missing or different
                        // type gives false for this row.
                        isSummary = "summary".equalsIgnoreCase(type);

                        // parse TEXT from NODE
                        if (parser.next() == XmlPullParser.TEXT) {
                            changeLogText = parser.getText();

                            if(changeLogText == null)
                                throw new ChangeLogException("ChangeLogText required in changeLogText node");

                            parser.nextTag();
                        } else {
                            // For an empty element, next() has already landed on the child's end
                            // tag, so the row gets null text and no further move is needed.
                            changeLogText = null;
                        }

                        RowItem valueRow = new RowItem(header, changeLogTag, changeLogText, isSummary);
                        // Rows are added under their release in document order; any sorting
                        // happens later in loadChangeLog.
                        header.children.add(valueRow);
                    } else if (parser.next() == XmlPullParser.TEXT) {
                        // Moves past an unknown child's text to its end tag.
                        parser.nextTag();
                    }
                }
            }
            // Advances the outer walk. After a release this steps past its end tag.
            parser.next();
        }
    }

    /**
     * Resolves the resource type name. A "raw" resource is read as a stream with a new pull
     * parser, with a null encoding so the parser detects it. An "xml" resource uses the compiled
     * parser from Resources. Any other type throws. The stream and any XmlResourceParser are
     * closed even when parsing fails.
     */
    public static TaskMapper loadChangeLog(Context context, int xmlResId, LabelProvider defLabelProvider, ItemComparator sorter) throws ChangeLogException, IOException, XmlPullParserException {

        String resourceName = context.getResources().getResourceTypeName(xmlResId);

        XmlPullParser xmlParser;
        InputStream inputStream = null;
        if (resourceName.equals("raw")) {
            inputStream = context.getResources().openRawResource(xmlResId);
            xmlParser = Xml.newPullParser();
            xmlParser.setInput(inputStream, null);
        } else if (resourceName.equals("xml")) {
            xmlParser = context.getResources().getXml(xmlResId);
        } else {
            throw new RuntimeException("Wrong changelog resource type, provide xml or raw resource!");
        }

        TaskMapper changeLog = new TaskMapper();
        try {
            parseChangeLog(xmlParser, changeLog, defLabelProvider);
        } finally {
            closeQuietly(inputStream);
            if (xmlParser instanceof XmlResourceParser) {
                ((XmlResourceParser) xmlParser).close();
            }
        }

        // With a comparator, each header's children are sorted in place while headers keep file
        // order. A null sorter leaves every row in document order.
        if (sorter != null) {
            ArrayList mainList = (ArrayList) changeLog.payload;
            for (Object header : mainList) {
                List childList = ((HeaderItem)header).children;
                Collections.sort(childList, sorter);
            }
        }
        return changeLog;
    }

    /**
     * Posting with zero delay only queues the runnable on the main looper. Even on the main thread
     * it runs after the current message, never synchronously. A new Handler is created per call.
     */
    public static void postToMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, 0L);
    }

    /**
     * A missing property, or one that cannot be read because of a SecurityException, returns
     * defaultValue without any range check. A value that NumberParser cannot parse throws
     * IllegalStateException, as does a value outside minValue..maxValue inclusive.
     */
    public static final long getSystemLongProperty(String name, long defaultValue, long minValue, long maxValue) {
        String property = null;
        try {
            property = System.getProperty(name);
        } catch (SecurityException e) {
        }

        if (property == null) {
            return defaultValue;
        }

        Long parsed = NumberParser.parseLong(property);
        if (parsed == null) {
            throw new IllegalStateException(("System property '" + name + "' has unrecognized value '" + property + "'").toString());
        }

        long longValue = parsed;
        // For example, with bounds 1..2097150, "5" returns 5 and "0" throws.
        if (minValue <= longValue && longValue <= maxValue) {
            return longValue;
        } else {
            StringBuilder builder = new StringBuilder("System property '");
            builder.append(name);
            builder.append("' should be in range ");
            builder.append(minValue);
            Strings.appendRange(builder, "..", maxValue, ", but is '");
            builder.append(longValue);
            builder.append('\'');
            throw new IllegalStateException(builder.toString().toString());
        }
    }

    /**
     * The lower bound is always 1. Flag bit 8 raises the upper bound to Integer.MAX_VALUE,
     * otherwise it is 2097150, and other flag bits are ignored. Both bounds fit in an int, so the
     * narrowing cast cannot lose a range-checked value.
     */
    public static int getSystemIntProperty(int defaultValue, int flags, String name) {
        long minValue = (long) 1;
        if ((flags & 8) != 0) {
            return (int) getSystemLongProperty(name, defaultValue, minValue, Integer.MAX_VALUE);
        }
        return (int) getSystemLongProperty(name, defaultValue, minValue, 2097150);
    }

    /**
     * Peels AliasedField and CollateNoCaseField layers recursively in any nesting. For example,
     * CollateNoCase wrapping Aliased wrapping X yields X. Null falls through both checks and is
     * returned.
     */
    public static final NamedField resolveAliasedField(NamedField field) {
        if (field instanceof AliasedField) {
            return resolveAliasedField(((AliasedField) field).getAliasedField());
        }
        return field instanceof CollateNoCaseField ? resolveAliasedField(((CollateNoCaseField) field).getField()) : field;
    }

    /**
     * Several codes share an icon: 10 and 11; 18, 29 and 52; 5, 25, 33, 51 and 61; 16 and 56; 46
     * and 48; 47 and 49. Codes not listed, such as 4, 40, negatives or anything above 61, return
     * -1 rather than a resource id.
     */
    public static int getIconResourceId(int type) {
        switch (type) {
            case 0:
                return R.drawable.ic_skip_next;
            case 1:
                return R.drawable.ic_skip_previous;
            case 2:
                return R.drawable.ic_next_folder;
            case 3:
                return R.drawable.ic_previous_folder;
            case 6:
                return R.drawable.ic_repeat;
            case 7:
                return R.drawable.ic_fast_forward;
            case 8:
                return R.drawable.ic_rewind;
            case 9:
                return R.drawable.ic_play_pause;
            case 10:
            case 11:
                return R.drawable.ic_command_10;
            case 12:
                return R.drawable.ic_command_12;
            case 13:
                return R.drawable.ic_command_13;
            case 14:
                return R.drawable.ic_command_14;
            case 15:
                return R.drawable.ic_command_15;
            case 16:
                return R.drawable.ic_stop;
            case 17:
                return R.drawable.ic_command_17;
            case 18:
            case 29:
            case 52:
                return R.drawable.ic_shuffle_albums;
            case 19:
                return R.drawable.ic_command_19;
            case 20:
                return R.drawable.ic_command_20;
            case 21:
                return R.drawable.ic_tag_editor;
            case 22:
                return R.drawable.ic_add_to_playlist;
            case 23:
                return R.drawable.ic_command_23;
            case 24:
                return R.drawable.ic_random_track;
            case 26:
                return R.drawable.ic_auto_dj;
            case 27:
                return R.drawable.ic_command_27;
            case 28:
                return R.drawable.ic_command_28;
            case 30:
                return R.drawable.ic_command_30;
            case 31:
                return R.drawable.ic_folder;
            case 32:
                return R.drawable.ic_command_32;
            case 34:
                return R.drawable.ic_rating_up;
            case 35:
                return R.drawable.ic_rating_down;
            case 36:
                return R.drawable.ic_command_36;
            case 37:
                return R.drawable.ic_command_37;
            case 38:
                return R.drawable.ic_command_38;
            case 39:
                return R.drawable.ic_clear_queue;
            case 41:
                return R.drawable.ic_queue;
            case 42:
                return R.drawable.ic_playlists;
            case 43:
                return R.drawable.ic_smart_playlists;
            case 44:
                return R.drawable.ic_command_44;
            case 45:
                return R.drawable.ic_effects;
            case 46:
                return R.drawable.ic_next_album;
            case 47:
                return R.drawable.ic_previous_album;
            case 48:
                return R.drawable.ic_next_album;
            case 49:
                return R.drawable.ic_previous_album;
            case 50:
                return R.drawable.ic_command_50;
            case 51:
                return R.drawable.ic_shuffle;
            case 53:
                return R.drawable.ic_bookmarks;
            case 54:
                return R.drawable.ic_command_54;
            case 55:
                return R.drawable.ic_library;
            case 56:
                return R.drawable.ic_stop;
            case 57:
                return R.drawable.ic_settings;
            case 58:
                return R.drawable.ic_play;
            case 59:
                return R.drawable.ic_command_59;
            case 60:
                return R.drawable.ic_enqueue;
            case 61:
                return R.drawable.ic_shuffle;
            case 5:
            case 25:
            case 33:
                return R.drawable.ic_shuffle;
            default:
                return -1;
        }
    }

    /**
     * Mode 0 always yields null. The four sort columns, compared by identity, are wrapped as the
     * "custom_sort" alias. An aliased field is unwrapped once and rechecked, and that ends the
     * recursion because the resolved field is no longer aliased. An unaliased IgnorePrefixField is
     * returned unchanged, and anything else gives null.
     */
    public static final NamedField withCustomSort(NamedField field, int sortMode) {
        if (sortMode == 0) {
            return null;
        }
        if (!(field == ArtistSearchColumn.ARTIST_SORT || field == AlbumColumn.ALBUM_SORT || field == ArtistColumn.ARTIST_SORT || field == ComposerColumn.COMPOSER_SORT)) {
            if (field instanceof AliasedField) {
                return withCustomSort(resolveAliasedField(field), sortMode);
            }
            if (field instanceof IgnorePrefixField) {
                return field;
            }
            return null;
        }
        return new AliasedField(field, "custom_sort", "custom_sort");
    }


    // Copies the sort list; a first entry with a custom sort column is replaced by "custom_sort".
    public static final Pair2<List<NamedField>, List<QueryOrderBy>> applyCustomSort(int sortMode, List<? extends QueryOrderBy> sort) {
        // Stays an empty list unless the first entry is rewritten; then it holds that single
        // custom sort field. For example, [ARTIST_SORT descending, Y] in a non-zero mode becomes
        // compareBy [alias of ARTIST_SORT] and sorted [custom_sort descending, Y]. An empty input
        // gives two empty lists.
        List compareBy = EmptyList.INSTANCE;
        ArrayList<QueryOrderBy> sorted = new ArrayList<>();

        int index = 0;
        for (QueryOrderBy param : sort) {
            if (index == 0) {
                NamedField dependency = withCustomSort(param.field, sortMode);
                if (dependency != null) {
                    compareBy = AppUtils.wrapInList(dependency);
                    // Only the field is replaced, and the entry's descending flag is kept.
                    param = new QueryOrderBy(new CustomQueryField("custom_sort"), param.descending);
                }
            }
            sorted.add(param);
            index++;
        }
        return new Pair2(compareBy, sorted);
    }

    /**
     * The attach callback is intentionally left as a no-op.
     */
    @Override
    public void onAttachFragment(FragmentManager fm, Fragment fragment) {
    }

}
