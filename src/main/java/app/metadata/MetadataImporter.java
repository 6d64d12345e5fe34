/*
 * Reads a JSON list of ListItem entries from a file and returns how many were imported; as an
 * RxJava Function it ignores its input. Each entry is checked against the holder's illegal
 * variables. Entries with no reported keys are appended to the holder's metadata store, which is
 * then saved. If any entry is rejected, an alert dialog listing the collected keys is posted on
 * the default EventBus. Any exception instead posts a failure message, is logged and yields 0.
 */
package app.metadata;

import app.actions.ResourceUtils;
import core.AppContext;
import app.event.AlertDialogEvent;
import app.event.MessageEvent;
import app.functions.MiscFunction;
import app.util.AppUtils;
import app.widgets.ListItem;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;
import kotlin.collections.CollectionsKt;
import io.reactivex.rxjava3.functions.Function;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * {@link MetadataImporter} imports metadata items from a JSON file into the metadata store.
 */
public final class MetadataImporter<T, R> implements Function {

    public final File file;
    public final MetadataSelectFragment2 holder;

    public MetadataImporter(final File file, final MetadataSelectFragment2 holder) {
        this.file = file;
        this.holder = holder;
    }

    @Override
    public final Object apply(@NonNull final Object o) {
        // Stays 0 unless the whole body completes.
        int count = 0;
        try {
            final File metadataFile = file;

            final ArrayList<ListItem> items = new ArrayList<>();
            items.clear();

            final Gson json = new Gson();

            String fileString = "";
            // A missing or blank file parses nothing. The result is then 0, and no dialog is shown
            // because 0 equals the empty list's size.
            if (metadataFile.exists()) {
                fileString = FilesKt.readText(metadataFile, Charsets.UTF_8);
            }

            if (!StringsKt.isBlank(fileString)) {
                final Object read = json.fromJson(fileString, new MetadataStoreListType().getType());
                items.addAll((List) read);
            }

            // Keeps each reported key once, in first-seen order, for the dialog text.
            final Set<String> categorySet = new LinkedHashSet<>();

            final ArrayList<ListItem> discarded = new ArrayList<>();
            for (ListItem listItem : items) {
                final Set<String> missingKeys = listItem.missingFields(holder.getState().getIllegalVars());

                categorySet.addAll(missingKeys);

                // Only entries with no keys go into discarded, which is the list that gets
                // imported.
                if (missingKeys.isEmpty()) {
                    discarded.add(listItem);
                }
            }

            final int importedCount = discarded.size();

            // Entries are appended to the store's current items, and the store is saved only if at
            // least one entry was accepted.
            if (!discarded.isEmpty()) {
                final MetadataStore metadataStore = holder.getState().getMetadataFile();
                metadataStore.items.addAll(discarded);
                metadataStore.save();
            }

            // For example, 5 entries with 3 accepted posts the dialog and still returns 3.
            if (importedCount != items.size()) {
                // not every entry could be imported, list the keys reported for the rejected ones
                final String uniqueKeys = ResourceUtils.getString(prirelor.gmmp.R.string.illegal_metadata_vars);
                // A limit of -1 joins every key, separated by commas.
                final String keysCsv = String.format(uniqueKeys, CollectionsKt.joinToString(CollectionsKt.toList(categorySet), ", ", "", "", -1, "...", null));
                final AlertDialogEvent event = new AlertDialogEvent(
                        ResourceUtils.getString(prirelor.gmmp.R.string.error_import_title),
                        String.format(AppContext.resources != null ? AppContext.resources.getString(prirelor.gmmp.R.string.error_x) : "", keysCsv),
                        ResourceUtils.getString(prirelor.gmmp.R.string.ok),
                        new MiscFunction(18),
                        null, null, 96);

                event.target = holder.getState().getFragmentType();

                EventBus.getDefault().post(event);
            }

            count = importedCount;
        } catch (Exception e) {
            final String error = AppContext.resources != null ? AppContext.resources.getString(prirelor.gmmp.R.string.import_failed) : "";
            final String template = AppContext.resources != null ? AppContext.resources.getString(prirelor.gmmp.R.string.failed_x) : "";
            EventBus.getDefault().post(new MessageEvent(String.format(template, error)));

            AppUtils.logError(holder, "Error importing metadata json", e);
        }

        return count;
    }
}
