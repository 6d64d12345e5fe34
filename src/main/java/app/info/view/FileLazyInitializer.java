/*
 * One callback class whose kind, fixed at construction, chooses which action invoke runs against
 * owner, after casting owner to the type that kind expects. Kind 0 builds a File from a
 * FileTrackInfoItem's path, and any kind outside 0 to 4 builds a TrackLinkDao2 over a
 * GMDatabase_Impl; both return that object. Kinds 2 to 4 run side effects and, with the no-op kind
 * 1, return Unit.INSTANCE. A kind that does not match owner's real type fails with a
 * ClassCastException.
 */
package app.info.view;

import app.albumdetail.MainView;
import app.library.dao.TrackLinkDao2;
import app.metadata2.MetadataCreatorModel;
import app.metadata2.MetadataCreatorPresenter;
import app.metadata2.MetadataCreatorState;
import kotlin.Unit;
import app.functions.ActionCallback;
import prirelor.gmmp.data.database.GMDatabase_Impl;
import lifecycle.HostObserver;
import lifecycle.LifecycleHost;

import java.io.File;

public final class FileLazyInitializer implements ActionCallback {
    public final int kind;
    public final Object owner;

    public FileLazyInitializer(
            Object owner,
            int kind
    ) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // FileTrackInfoItem uses this case as the source of its lazily held File.
                return new File(((FileTrackInfoItem) this.owner).source.path);
            case 1:
                // nothing to run for this kind
                break;
            case 2:
                LifecycleHost host = (LifecycleHost) this.owner;
                // Registers, on the host's own lifecycle, a HostObserver built around that same
                // host.
                host.getLifecycle().addObserver(new HostObserver(host));
                break;
            case 3:
                ((MainView) this.owner).startPostponedEnterTransition();
                break;
            case 4:
                MetadataCreatorPresenter presenter = (MetadataCreatorPresenter) this.owner;
                MetadataCreatorState state = presenter.getModel();
                // nextId is read before it is incremented, so each added blank line gets a fresh
                // id. Refresh is called only after the line is in the list.
                state.lines.add(new MetadataCreatorModel(state.nextId++, "", ""));
                presenter.onRefresh();
                break;
            default:
                // Every kind other than 0 to 4 ends here.
                return new TrackLinkDao2((GMDatabase_Impl) this.owner);
        }
        return Unit.INSTANCE;
    }
}
