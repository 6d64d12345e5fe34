/*
 * Maps one argument to a value chosen by the construction-time kind, mostly keys for sorting or
 * display. These include a Long as text, a file's path, lowercased path, size or extension, a
 * track name, a tag's album, a regex match's text, and two row counts read through a
 * SQLiteConnection. For any kind outside 0 to 12 it returns a string with its first letter
 * title-cased. Each branch casts the argument to the type it needs.
 */
package app.helpers;

import app.files.FileEntry;
import app.files.LocalFile;
import app.media.Track2;
import app.smartplaylist.SmartPlaylist;
import app.tags.AudioTagCache;

import java.io.File;
import java.util.Locale;
import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.io.FilesKt;
import kotlin.text.MatchResult;

public final class FieldExtractor implements Function1
{
    public final int kind;

    public FieldExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteStatement statement;
        Object result = null;
        switch (this.kind) {
            case 0:
                // Decimal text of the number: 42L becomes "42". A null argument throws on
                // unboxing.
                result = String.valueOf(((Long) obj).longValue());
                break;
            case 1:
                String lowerCase = ((LocalFile) obj).getPath().toLowerCase(Locale.getDefault());
                result = lowerCase;
                break;
            case 2:
                long length = ((LocalFile) obj).file.length();
                result = Long.valueOf(length);
                break;
            case 3:
                String path = ((LocalFile) obj).getPath();
                result = path;
                break;
            case 4:
            // Kinds 4 and 5 share one branch and give the same lowercased track name.
            case 5:
                String lowerName = ((Track2) obj).name.toLowerCase(Locale.getDefault());
                result = lowerName;
                break;
            case 6:
                // The extension is the text after the last dot of the file name, empty when there
                // is none, then lowercased.
                String lowerFileName = FilesKt.getExtension(((FileEntry) obj).file).toLowerCase(Locale.getDefault());
                result = lowerFileName;
                break;
            case 7:
                String lowerPath = ((FileEntry) obj).getPath().toLowerCase(Locale.getDefault());
                result = lowerPath;
                break;
            case 8:
                // The album is read through the tag cache, keyed by the entry's path.
                String lowerAlbum = AudioTagCache.getTag(((FileEntry) obj).getPath()).getAlbum().toLowerCase(Locale.getDefault());
                result = lowerAlbum;
                break;
            case 9:
                File file = ((SmartPlaylist) obj).file;
                if (file != null) {
                    result = Long.valueOf(file.lastModified());
                    break;
                }
                break;
            case 10:
                result = ((MatchResult) obj).getValue();
                break;
            case 11:
                statement = ((SQLiteConnection) obj).prepare("SELECT COUNT(auto_dj_id) FROM auto_dj_table");
                try {
                    // A missing row counts as 0 here. Kind 12 instead returns null for a missing
                    // row or a NULL count.
                    result = Integer.valueOf(statement.step() ? (int) statement.getLong(0) : 0);
                } finally {
                    statement.close();
                }
                break;
            case 12:
                statement = ((SQLiteConnection) obj).prepare("SELECT COUNT(queue_id) FROM queue_table");
                try {
                    Integer count = !statement.step() || statement.isNull(0) ? null : Integer.valueOf((int) statement.getLong(0));
                    result = count;
                } finally {
                    statement.close();
                }
                break;
            default: {
                String text = (String) obj;
                // An empty string is returned unchanged, so charAt(0) is never reached for it.
                if (text.length() > 0) {
                    // Title-cases the first character the same way Kotlin's titlecase does
                    StringBuilder builder = new StringBuilder();
                    char first = text.charAt(0);
                    String head;
                    // Only a lowercase first character is changed. Anything else, such as "Hello"
                    // or "1st", keeps its first character.
                    if (Character.isLowerCase(first)) {
                        Locale locale = Locale.getDefault();
                        head = String.valueOf(first).toUpperCase(locale);
                        // When uppercasing expands the character, as 'ß' becomes "SS", the first
                        // letter stays upper and the rest is lowercased, giving "Ss". One specific
                        // character is exempt and keeps its full uppercase.
                        if (head.length() > 1) {
                            if (first != '\u0149') {
                                head = head.charAt(0) + head.substring(1).toLowerCase(Locale.ROOT);
                            }
                        } else if (head.equals(String.valueOf(first).toUpperCase(Locale.ROOT))) {
                            first = Character.toTitleCase(first);
                            head = String.valueOf(first);
                        }
                    } else {
                        head = String.valueOf(first);
                    }
                    // The head replaces only the first character; the rest of the text is appended
                    // as it was.
                    result = builder.append((Object) head).append(text.substring(1)).toString();
                } else {
                    result = text;
                }
                break;
            }
        }
        return result;
    }
}
