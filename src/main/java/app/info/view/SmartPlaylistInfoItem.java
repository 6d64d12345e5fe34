/*
 * Wraps either a LocalFile (kind 0) or a smart playlist rule (kind 1), with kind fixed by the
 * constructor used. File rows fill the display path, file name, size in KB, parent folder name and
 * absolute path from the wrapped java.io.File. Rule rows fill only the title, which describeRule
 * builds from localized strings. A field rule becomes label, operator and value, and a group rule
 * joins its sub-rules with a localized and/or word. When a field or an operator is outside the
 * known set, the error is logged and the title is null. Lookups that read AppContext.resources
 * directly fall back to "" when no Resources object is set.
 */
package app.info.view;

import android.content.res.Resources;
import app.files.LocalFile;
import app.functions.ActionFunction;
import app.media2.FileUtils;
import app.query.AlbumColumn;
import app.query.ArtistColumn;
import app.query.ArtistSearchColumn;
import app.query.ComposerColumn;
import app.query.GenreColumn;
import app.query.NamedField;
import app.query.TrackColumn;
import app.smartplaylist.ConfigElement;
import app.smartplaylist.FieldRule;
import app.smartplaylist.GroupRule;
import app.support.ErrorLogger;
import app.support.KeyUtils;
import app.collections.ListUtils;
import core.AppContext;
import mapping.SmartFieldMapper;
import layout.Collator;
import prirelor.gmmp.R;
import text.NumberParser;
import text.StringUtils;

import java.io.File;

public final class SmartPlaylistInfoItem extends ListCollector {

    // 0: source is a LocalFile, 1: source is a smart playlist rule
    public final int kind;
    public final Object source;

    public SmartPlaylistInfoItem(LocalFile source) {
        this.source = source;
        this.kind = 0;
    }

    public SmartPlaylistInfoItem(ConfigElement source) {
        this.source = source;
        this.kind = 1;
    }

    @Override
    public String getPathText() {
        switch (this.kind) {
            case 0:
                File file = ((LocalFile) this.source).file;
                // FileUtils.toDisplayPath formats the wrapped File for display.
                return FileUtils.toDisplayPath(file);
            default:
                return super.getPathText();
        }
    }

    @Override
    public String getFileName() {
        switch (this.kind) {
            case 0:
                return ((LocalFile) this.source).getFileName();
            default:
                return super.getFileName();
        }
    }

    @Override
    public String getSizeKb() {
        switch (this.kind) {
            case 0:
                // Integer division by 1024 rounds down, so 1536 bytes gives "1". File.length()
                // returns 0 for a missing file, which shows as "0".
                return String.valueOf(((LocalFile) this.source).file.length() / 1024L);
            default:
                return super.getSizeKb();
        }
    }

    @Override
    public String getParentFolderName() {
        switch (this.kind) {
            case 0:
                // A file with no parent directory yields "" rather than null.
                File parentFile = ((LocalFile) this.source).file.getParentFile();
                if (parentFile != null) {
                    String name = parentFile.getName();
                    if (name != null) {
                        return name;
                    }
                }
                return "";
            default:
                return super.getParentFolderName();
        }
    }

    @Override
    public String getFilePath() {
        switch (this.kind) {
            case 0:
                File file = ((LocalFile) this.source).file;
                // A relative file resolves against the process working directory.
                return file.getAbsolutePath();
            default:
                return super.getFilePath();
        }
    }

    @Override
    public String getTitle() {
        switch (this.kind) {
            case 1:
                // Any rule type other than FieldRule or GroupRule makes describeRule return null,
                // so the title can be null.
                return describeRule((ConfigElement) this.source);
            default:
                return super.getTitle();
        }
    }

    // Builds a readable description of a smart playlist rule
    public String describeRule(ConfigElement rule) {
        // Only FieldRule and GroupRule produce text. Any other rule type reaches the end of the
        // method, is logged and yields null.
        boolean isFieldRule = rule instanceof FieldRule;
        String text = "";
        if (isFieldRule) {
            FieldRule fieldRule = (FieldRule) rule;
            // An enabled field rule is described as a link: the localized smart_playlist_link
            // text, then ": ", then the element at index 1 of value split on "|" with limit 6.
            // value must split into at least two parts, or get(1) throws.
            if (fieldRule.isEnabled()) {
                String value = StringUtils.split(fieldRule.value, new String[]{"|"}, 6).get(1);
                Resources resources = AppContext.resources;
                if (resources != null) {
                    String string = resources.getString(R.string.smart_playlist_link);
                    if (string != null) {
                        text = string;
                    }
                }
                return KeyUtils.join(text, ": ", value);
            }

            // Otherwise the rule's field id is mapped to a column object. The identity comparisons
            // below use that object to pick the label and the operator wording.
            NamedField field = SmartFieldMapper.columnFor(fieldRule.field);
            String value = fieldRule.value;
            int timeUnit = fieldRule.timeUnit;
            int operator = fieldRule.operator;
            TrackColumn rating = TrackColumn.RATING;
            if (field == rating) {
                // Rating values are parsed again as a float, so "4" becomes "4.0", and text that
                // does not parse becomes "0".
                Float number = NumberParser.toFloatOrNull(value);
                if (number != null) {
                    value = number.toString();
                } else {
                    value = "0";
                }
            } else if (field == TrackColumn.DURATION
                    || (field == TrackColumn.DATE_ADDED || field == TrackColumn.LAST_PLAYED) && operator >= 2) {
                // Duration always gets a time unit. Date added and last played get one only for
                // operators 2 and above (the in-the-last forms); operators 0 and 1 (after, before)
                // keep the raw value. Example: DATE_ADDED with operator 2, timeUnit 3 and value
                // "7" becomes "7" followed by the localized days word.
                value = formatRuleValue(timeUnit, value);
            }

            ArtistSearchColumn artistSearch = ArtistSearchColumn.ARTIST;
            int labelRes;
            if (field == artistSearch) {
                labelRes = R.string.artist;
            } else if (field == ArtistColumn.ARTIST) {
                labelRes = R.string.album_artist;
            } else if (field == TrackColumn.NAME) {
                labelRes = R.string.title;
            } else if (field == AlbumColumn.ALBUM) {
                labelRes = R.string.album;
            } else if (field == GenreColumn.GENRE) {
                labelRes = R.string.genre;
            } else if (field == TrackColumn.URI) {
                labelRes = R.string.file;
            } else if (field == TrackColumn.YEAR) {
                labelRes = R.string.year;
            } else if (field == TrackColumn.DURATION) {
                labelRes = R.string.duration;
            } else if (field == rating) {
                labelRes = R.string.rating;
            } else if (field == TrackColumn.PLAYCOUNT) {
                labelRes = R.string.play_count;
            } else if (field == TrackColumn.SKIPCOUNT) {
                labelRes = R.string.skip_count;
            } else if (field == TrackColumn.NUMBER) {
                labelRes = R.string.track_number;
            } else if (field == TrackColumn.DISC_NO) {
                labelRes = R.string.disc_number;
            } else if (field == TrackColumn.DATE_ADDED) {
                labelRes = R.string.date_added;
            } else if (field == TrackColumn.LAST_PLAYED) {
                labelRes = R.string.last_played;
            } else {
                // A field that matches none of the branches above, composer included, is logged
                // and the method returns null.
                if (field != ComposerColumn.COMPOSER) {
                    ErrorLogger.log(field, " invalid smart playlist field");
                    return null;
                }
                labelRes = R.string.composer;
            }
            // Label text comes from AppContext.getString rather than from AppContext.resources
            // directly.
            String label = AppContext.getString(labelRes);

            // Fields fall into three operator families. Text columns (artist search, album artist,
            // title, album, genre, composer, file) accept operators 0 to 7, numeric columns accept
            // 0 to 5, and date columns accept 0 to 3. An operator outside its family's range is
            // logged and the method returns null.
            if (field != artistSearch && field != ArtistColumn.ARTIST && field != TrackColumn.NAME
                    && field != AlbumColumn.ALBUM && field != GenreColumn.GENRE
                    && field != ComposerColumn.COMPOSER && field != TrackColumn.URI) {
                int operatorRes;
                if (field != TrackColumn.YEAR && field != TrackColumn.DURATION && field != rating
                        && field != TrackColumn.PLAYCOUNT && field != TrackColumn.SKIPCOUNT
                        && field != TrackColumn.NUMBER && field != TrackColumn.DISC_NO) {
                    if (field != TrackColumn.DATE_ADDED && field != TrackColumn.LAST_PLAYED) {
                        ErrorLogger.log(field, " invalid smart playlist field");
                        return null;
                    }
                    // date fields
                    switch (operator) {
                        case 0:
                            operatorRes = R.string.smart_op_after;
                            break;
                        case 1:
                            operatorRes = R.string.smart_op_before;
                            break;
                        case 2:
                            operatorRes = R.string.smart_op_in_the_last;
                            break;
                        case 3:
                            operatorRes = R.string.smart_op_not_in_the_last;
                            break;
                        default:
                            ErrorLogger.log(operator, " invalid");
                            return null;
                    }
                } else {
                    // numeric fields
                    switch (operator) {
                        case 0:
                            operatorRes = R.string.smart_op_is;
                            break;
                        case 1:
                            operatorRes = R.string.smart_op_is_not;
                            break;
                        case 2:
                            operatorRes = R.string.smart_op_greater_than;
                            break;
                        case 3:
                            operatorRes = R.string.smart_op_greater_or_equal;
                            break;
                        case 4:
                            operatorRes = R.string.smart_op_less_than;
                            break;
                        case 5:
                            operatorRes = R.string.smart_op_less_or_equal;
                            break;
                        default:
                            ErrorLogger.log(operator, " invalid");
                            return null;
                    }
                }
                // Without Resources the numeric and date operator text stays "", which leaves a
                // double space between label and value.
                Resources resources = AppContext.resources;
                if (resources != null) {
                    String string = resources.getString(operatorRes);
                    if (string != null) {
                        text = string;
                    }
                }
            } else {
                // text fields
                switch (operator) {
                    case 0:
                        text = AppContext.getString(R.string.smart_op_is);
                        break;
                    case 1:
                        text = AppContext.getString(R.string.smart_op_is_not);
                        break;
                    case 2:
                        text = AppContext.getString(R.string.smart_op_contains);
                        break;
                    case 3:
                        text = AppContext.getString(R.string.smart_op_does_not_contain);
                        break;
                    case 4:
                        text = AppContext.getString(R.string.smart_op_begins_with);
                        break;
                    case 5:
                        text = AppContext.getString(R.string.smart_op_ends_with);
                        break;
                    case 6:
                        text = AppContext.getString(R.string.smart_op_does_not_begin_with);
                        break;
                    case 7:
                        text = AppContext.getString(R.string.smart_op_does_not_end_with);
                        break;
                    default:
                        ErrorLogger.log(operator, " invalid");
                        return null;
                }
            }
            // Example: YEAR with operator 2 and value "1999" gives the year label, the
            // greater-than text and "1999", each separated by a single space.
            return label + " " + text + " " + value;
        }

        if (rule instanceof GroupRule) {
            GroupRule groupRule = (GroupRule) rule;
            // matchAll selects the localized and word, and otherwise the or word is used. text
            // stays "" when no Resources is set.
            if (groupRule.matchAll) {
                Resources resources = AppContext.resources;
                if (resources != null) {
                    String string = resources.getString(R.string.smart_group_and);
                    if (string != null) {
                        text = string;
                    }
                }
            } else {
                Resources resources = AppContext.resources;
                if (resources != null) {
                    String string = resources.getString(R.string.smart_group_or);
                    if (string != null) {
                        text = string;
                    }
                }
            }
            // Collator.wrap receives a space on each side of the word, and the result separates
            // the sub-rule descriptions.
            String separator = Collator.wrap(" ", text, " ");
            // Each sub-rule is turned into text by an ActionFunction built with this item and kind
            // 3. The title is whatever ListUtils.joinToString returns for that separator, with
            // null for the two middle arguments and 30 as the last argument.
            ActionFunction transform = new ActionFunction(this, 3);
            return ListUtils.joinToString(groupRule.subRules, separator, null, null, transform, 30);
        }

        // The rule is neither a FieldRule nor a GroupRule, so no description exists.
        ErrorLogger.logUnknown();
        return null;
    }

    // Appends the localized time unit to a rule value
    public static String formatRuleValue(int timeUnit, String value) {
        String unit = "";
        Resources resources = AppContext.resources;
        if (resources != null) {
            String string = null;
            // timeUnit 0 to 3 maps to seconds, minutes, hours and days. Any other value, or a
            // missing Resources object, leaves unit as "".
            if (timeUnit == 0) {
                string = resources.getString(R.string.time_unit_seconds);
            } else if (timeUnit == 1) {
                string = resources.getString(R.string.time_unit_minutes);
            } else if (timeUnit == 2) {
                string = resources.getString(R.string.time_unit_hours);
            } else if (timeUnit == 3) {
                string = resources.getString(R.string.time_unit_days);
            }
            if (string != null) {
                unit = string;
            }
        }
        // Example: timeUnit 1 with value "30" passes "30", " " and the minutes word to
        // KeyUtils.join.
        return KeyUtils.join(value, " ", unit);
    }
}
