package app.storage;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;

/**
 * Reads the app locales that AppCompat keeps in its record file (for Android versions where the
 * framework does not keep them), as language tags.
 */
public final class LocaleStore {
    static final String RECORD_FILE = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file";

    private LocaleStore() {
    }

    /** The stored language tags ("en-GB,fr"), or "" when nothing is stored or the file is unreadable. */
    public static String readLocales(Context context) {
        String locales = "";
        try (FileInputStream input = context.openFileInput(RECORD_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String value = parser.getAttributeValue(null, "application_locales");
                    locales = value != null ? value : "";
                    break;
                }
            }
        } catch (Exception e) {
            // No record (or an unreadable one) means no stored locales.
        }
        return locales;
    }
}
