/*
 * Saves the app's default SharedPreferences to gmmp/prefs.bak on external storage using Java
 * serialization, and loads them back. backup writes the whole getAll() map as one object. restore
 * reads it through openBackupStream, whose class check admits only the map and its value types,
 * then clears the preferences and puts each entry back by type. Both methods log and return false
 * when storage isn't mounted or any step throws.
 */
package prirelor.gmmp.data.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import prirelor.gmmp.util.GMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LocalBackup {
    private static final String TAG = "LocalBackup";

    /**
     * resolveClass is called for every class descriptor in the stream, superclasses included. That
     * is why java.lang.Number must be listed for a serialized Integer, Long or Float to pass.
     */
    private static final Set<String> BACKUP_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.lang.String",
            "java.lang.Number",
            "java.lang.Boolean",
            "java.lang.Float",
            "java.lang.Integer",
            "java.lang.Long"));

    private static ObjectInputStream openBackupStream(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Rejecting the class here stops the read before any object of an unlisted
                    // class is built. readObject then throws InvalidClassException, which restore
                    // catches and logs.
                    if (!BACKUP_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in backup");
                    }
                    return super.resolveClass(desc);
                }
            };
        } catch (IOException e) {
            // If the ObjectInputStream constructor fails while reading the stream header, for
            // example on an empty file, the caller never gets a stream to close. The file is
            // therefore closed here.
            in.close();
            throw e;
        }
    }

    public static boolean backup(Context context) {
        ObjectOutputStream output = null;
        boolean ret = false;

        try {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File storage_path = Environment.getExternalStorageDirectory();
                storage_path = new File(storage_path, "/gmmp/");
                File backup_file = new File(storage_path, "prefs.bak");

                output = new ObjectOutputStream(new FileOutputStream(backup_file));
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // The whole map goes out as one object, which matches the single readObject call
                // in restore.
                output.writeObject(pref.getAll());
                ret = true;
            }
        } catch (Exception error) {
            GMLog.e(TAG, error);
        } finally {
            try {
                if (output != null) {
                    // This also runs when writeObject threw, so the opened file is still closed;
                    // ret stays false in that case.
                    output.flush();
                    output.close();
                }
            } catch (Exception ex) {
                GMLog.e(TAG, ex);
            }
        }

        return ret;
    }

    public static boolean restore(Context context) {
        ObjectInputStream input = null;
        boolean ret = false;

        try {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File storage_path = Environment.getExternalStorageDirectory();
                storage_path = new File(storage_path, "/gmmp/");
                File backup_file = new File(storage_path, "prefs.bak");

                if (backup_file.exists()) {
                    input = openBackupStream(backup_file);
                    SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    // Existing preferences are cleared first, so keys absent from the backup are
                    // gone after commit. Nothing is applied before commit, so an exception while
                    // reading leaves the old values in place.
                    prefEdit.clear();
                    boolean skin_found = false;
            @SuppressWarnings("unchecked")
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object val = entry.getValue();
                String key = entry.getKey();
                // Only these five value types are put back. A value of any other type, such as a
                // set, is skipped, and its key stays cleared.
                if (val instanceof Boolean) {
                    prefEdit.putBoolean(key, (Boolean) val);
                } else if (val instanceof Float) {
                    prefEdit.putFloat(key, (Float) val);
                } else if (val instanceof Integer) {
                    prefEdit.putInt(key, (Integer) val);
                } else if (val instanceof Long) {
                    prefEdit.putLong(key, (Long) val);
                } else if (val instanceof String) {
                    prefEdit.putString(key, (String) val);
                }
                // The skin key counts as found whatever its value type. It is given the default
                // below only when the backup lacks the key entirely.
                if (key.equals("pref_ui_current_skin")) {
                    skin_found = true;
                }
            }
                    // fix the skin if one wasn't specified
                    if (!skin_found) {
                        prefEdit.putString("pref_ui_current_skin", "prirelor.gmmp.internalskins.ics_holo_dark");
                    }
                    prefEdit.commit();
                    ret = true;
                }
            }
        } catch (Exception error) {
            GMLog.e(TAG, error);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception ex) {
                GMLog.e(TAG, ex);
            }
        }

        return ret;
    }
}
