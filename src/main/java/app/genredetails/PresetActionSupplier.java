/*
 * Runs or builds one of six actions, chosen by the type code fixed at construction, casting target
 * to what that case needs. The actions are shuffling a genre, reading a cached audio tag,
 * returning a child fragment manager, posting a preset or view-type choice dialog, or creating a
 * queue DAO. Cases that act only for effect return Unit.INSTANCE. The dialog cases post on the
 * default EventBus and receive the user's choice back through the callback carried in the event.
 */
package app.genredetails;

import app.functions.ActionCallback;

import app.contract.MiniPlayerFragment;

import app.event.ShowListDialogEvent;

import app.actions.ResourceUtils;

import app.info.view.TrackMetadata;

import app.library.dao.QueueDaoImpl;

import app.norrolix.LibraryView;
import app.norrolix.ResourceEncoder;

import app.tags.AudioTagCache;

import app.ui.tracklist.MetadataPresenter;
import app.ui.tracklist.ViewSelectPresenter;
import app.ui.tracklist.ViewTypeSelectedCallback;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase_Impl;
import prirelor.gmmp.ui.settings.preference.UIPresetPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import collections.CollectionUtils;
import app.collections.ListUtils;

import org.greenrobot.eventbus.EventBus;

public final class PresetActionSupplier implements ActionCallback {
    public final int type;
    public final Object target;

    public PresetActionSupplier(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (type) {
            case 0 -> {
                GenreDetailsFragment genreDetailsFragment = (GenreDetailsFragment) target;
                genreDetailsFragment.onShuffle();
                return Unit.INSTANCE;
            }
            case 1 -> {
                // Looks up the cache by the file path of the track's album tag.
                return AudioTagCache.get(((TrackMetadata) target).getAlbumTag().filePath);
            }
            case 2 -> {
                return ((MiniPlayerFragment) target).getChildFragmentManager();
            }
            case 3 -> {
                UIPresetPreference uIPresetPreference = (UIPresetPreference) target;
                // Posts a list dialog titled with the select-preset string over presetNames; its
                // handler is bound to the preference's onLoad method, which takes the dialog, the
                // chosen index and its text.
                EventBus.getDefault().post(new ShowListDialogEvent(ResourceUtils.getString(R.string.select_preset),
                        uIPresetPreference.presetNames, new UIPresetPreference.RestorePresetHandler(3, uIPresetPreference, UIPresetPreference.class, "onLoad",
                        "onLoad(Lcom/afollestad/materialdialogs/MaterialDialog;ILjava/lang/CharSequence;)V", 0))
                );
                return Unit.INSTANCE;
            }
            case 4 -> {
                MetadataPresenter presenter = (MetadataPresenter) target;
                ViewSelectPresenter viewSelectPresenter = presenter.getViewSelect();
                List<LibraryView> list = viewSelectPresenter.pendingItems;
                // Gathers the view type ids already pending, so the dialog offers only types not
                // yet added.
                ArrayList<Integer> arrayList = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(list));
                for (LibraryView libraryItemView : list) {
                    arrayList.add(libraryItemView.getViewTypeId());
                }
                // A set gives constant-time contains checks in the filtering loop below.
                Set<Integer> indexSet = ListUtils.toSet(arrayList);
                Iterable<Integer> list3 = viewSelectPresenter.repository.getViewTypeIds();
                ArrayList<Integer> arrayList2 = new ArrayList<>();
                // Keeps repository order; for example, pending types 1 and 3 with repository ids
                // 1, 2, 3, 4 leave 2 and 4.
                for (Integer next : list3) {
                    Integer num = next;
                    if (!indexSet.contains(num)) {
                        arrayList2.add(next);
                    }
                }
                ArrayList<String> arrayList3 = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(arrayList2));
                for (Integer num : arrayList2) {
                    // Titles are built in the same order as the remaining ids.
                    arrayList3.add(ResourceEncoder.titleForType(num));
                }
                EventBus.getDefault().post(new ShowListDialogEvent(presenter.getString(R.string.add), arrayList3, new ViewTypeSelectedCallback(presenter)));
                return Unit.INSTANCE;
            }
            // Any code other than 0 to 4 creates a queue DAO, so target must then be a
            // GMDatabase_Impl.
            default -> {
                return new QueueDaoImpl((GMDatabase_Impl) target);
            }
        }
    }
}
