package app.metadata;

import app.media.AppUtils;
import app.util3.DebugLog;
import app.widgets.ListItem;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * {@link MetadataStore} keeps metadata items and reads and writes them as JSON in a file.
 */
public final class MetadataStore {

    public final ArrayList<ListItem> items;
    public final File file;
    public final Gson json;

    public MetadataStore(File file) {
        this.file = file;
        json = new Gson();
        this.items = new ArrayList<>();
    }

    /**
     * Write failures are logged, not thrown, so callers cannot tell whether the file was written.
     */
    public final void save() {
        final File metadataFile = file;
        //noinspection TooBroadScope
        try {
            final ArrayList<ListItem> metadataList = items;
            String fileString = AppUtils.toJson(metadataList);
            // The program's folder on shared storage may not exist yet (a new user's first model).
            metadataFile.getParentFile().mkdirs();
            FilesKt.writeText(metadataFile, fileString, Charsets.UTF_8);
        } catch (Throwable e) {
            DebugLog.logErrorWithCause("safeRun", e.getMessage(), e);
        }
    }

    public final void load() {
        final File metadataFile = file;
        final ArrayList<ListItem> items = this.items;

        // The list is cleared first, so load replaces the contents instead of adding to them.
        items.clear();

        String fileString = "";
        if (metadataFile.exists()) {
            fileString = FilesKt.readText(metadataFile, Charsets.UTF_8);
        }

        // A missing or blank file leaves the store empty; parse errors are not caught here and
        // reach the caller.
        if (!StringsKt.isBlank(fileString)) {
            final Object read = this.json.fromJson(fileString, new MetadataStoreListType().getType());
            items.addAll((List) read);
        }
    }
}
