/*
 * On tap, copies the current values of the keys listed in ViewStateKeys.keys out of the default
 * shared preferences. It writes that map with Java object serialization to ui_preset.dat under the
 * storage root. Keys with no stored value are still written, mapped to null. Exceptions while
 * creating or writing the file are logged rather than thrown to the click handler.
 */
package prirelor.gmmp.ui.settings.preference;

import app.util.AppUtils;


import app.helpers.LogTagged;

import app.storage.MediaPaths;
import app.storage.StorageLocation;

import app.settings3.SettingsBackup;

import app.media2.AppHelpers2;

import app.media2.FileUtils;


import settings.AppPreferences;

import collections.CollectionUtil;
import collections.CollectionUtils;

import settings.ViewStateKeys;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import androidx.core.content.res.TypedArrayUtils;

public final class UISavePresetPreference extends Preference implements LogTagged {

    public UISavePresetPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle), 0);
    }

    @Override // app.helpers.LogTagged
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    @Override // androidx.preference.Preference
    public final void onClick() {
        Map<String, ?> all = AppPreferences.getDefaultPreferences().getAll();
        Iterable iterable = ViewStateKeys.keys;
        int capacity = CollectionUtil.mapCapacity(CollectionUtils.collectionSize(iterable));
        // The LinkedHashMap keeps the key list's order in the written map, and its capacity is
        // sized from the key count with a floor of 16.
        Map presetValues = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object key : iterable) {
            presetValues.put(key, all.get((String) key));
        }
        SettingsBackup settingsBackup = SettingsBackup.INSTANCE;
        try {
            Context appContext = MediaPaths.appContext;
            File file = new File(MediaPaths.pathFor(StorageLocation.ROOT), "ui_preset.dat");
            // Missing parent directories are created before opening the stream, because
            // FileOutputStream fails when the directory does not exist.
            FileUtils.ensureParentDirectory(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
            try {
                objectOutputStream.writeObject(presetValues);
            } catch (Throwable e) {
                // Close the stream without hiding the original failure
                AppHelpers2.closeAndSuppress(objectOutputStream, e);
                throw e;
            }
            // This close runs only on success; on failure the inner catch has already closed the
            // stream.
            objectOutputStream.close();
        } catch (Exception e) {
            // Exceptions from creating the file, writing it or the rethrow above are logged here
            // against the SettingsBackup instance. An Error would still propagate.
            AppUtils.logError(settingsBackup, "Error backing up settings", e);
        }
    }
}
