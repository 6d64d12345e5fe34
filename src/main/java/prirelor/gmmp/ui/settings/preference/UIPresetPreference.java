package prirelor.gmmp.ui.settings.preference;

import app.genredetails.PresetActionSupplier;
import app.helpers.LogTagged;
import app.settings3.SettingsBackup;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import app.util.AppUtils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * A click lists the UI presets in the program's folder (the files ui_preset*.dat that
 * UISavePresetPreference writes); the picked one is laid over the current preferences, a null value
 * in it removing its key.
 */
public final class UIPresetPreference extends Preference implements LogTagged {

    /** The presets' names (file names without ".dat"), read again on each click. */
    public List<String> presetNames = new ArrayList<>();

    public UIPresetPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle), 0);
    }

    @Override // app.helpers.LogTagged
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }

    @Override // androidx.preference.Preference
    public final void onClick() {
        List<String> names = new ArrayList<>();
        String[] files = new File(MediaPaths.pathFor(StorageLocation.ROOT)).list();
        if (files != null) {
            Arrays.sort(files);
            for (String name : files) {
                if (name.startsWith("ui_preset") && name.endsWith(".dat")) {
                    names.add(name.substring(0, name.length() - 4));
                }
            }
        }
        this.presetNames = names;
        new PresetActionSupplier(this, 3).invoke();
    }

    /** The list dialog's selection: restores the preset named text. */
    public final void onLoad(MaterialDialog dialog, int index, CharSequence text) {
        File file = new File(MediaPaths.pathFor(StorageLocation.ROOT), text + ".dat");
        try (ObjectInputStream input = SettingsBackup.INSTANCE.openSettingsStream(file)) {
            SettingsBackup.restorePreferences(input);
        } catch (Exception e) {
            // like the save, a failure is only logged
            AppUtils.logError(this, "Error restoring UI preset", e);
        }
    }

    /** The reference to onLoad that the list dialog calls back. */
    public static final class RestorePresetHandler implements Function3<MaterialDialog, Integer, CharSequence, Unit> {
        private final Object receiver;

        /** Built like a Kotlin function reference: only the receiver is used. */
        public RestorePresetHandler(int arity, Object receiver, Class owner, String name, String signature, int flags) {
            this.receiver = receiver;
        }

        @Override
        public Unit invoke(MaterialDialog dialog, Integer index, CharSequence text) {
            ((UIPresetPreference) this.receiver).onLoad(dialog, index, text);
            return Unit.INSTANCE;
        }
    }
}
