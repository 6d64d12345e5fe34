/*
 * Runs one of five deferred actions picked by kind, each casting target to the type it needs. Kind
 * 0 asks the presenter's worker enqueuer to search for artist artwork. Kind 1 redraws a media
 * list's cover image. Kind 2 posts a holder's page on the default EventBus. Kind 3 runs a holder's
 * pending runnable. Any other kind reports a cast error. A target of the wrong type for its kind
 * throws ClassCastException from run.
 */
package app.callbacks2;

import app.cast2.CastPlayer;
import org.greenrobot.eventbus.EventBus;
import holders.PageHolder;
import app.util3.DebugLog;
import app.album.details.MediaListView;
import app.nav.screens.MetadataSelectPage;
import app.util.AppUtils;

import prirelor.gmmp.ui.main.MainPresenter;
import prirelor.gmmp.work.art.FindArtistArtWorker;

public final class DeferredRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object target = this.target;

        if (kind != 0) {
            if (kind != 1) {
                if (kind == 2) {
                    Object page = ((PageHolder) target).page;
                    // The page must be a MetadataSelectPage at runtime; EventBus then delivers it
                    // to subscribers of that type.
                    EventBus.getDefault().post((MetadataSelectPage) page);
                    return;
                }
                if (kind != 3) {
                    int i = CastPlayer.DEFAULT_VALUE;
                    ((CastPlayer) target).reportError("Casting error.  Cast state is now idle");
                    return;
                }

                PendingRunnableHolder pendingHolder = (PendingRunnableHolder) target;
                Runnable runnable = pendingHolder.runnable;
                
                // The runnable is cleared only after it returns, so it runs once. If it throws, it
                // stays set and a later run tries it again.
                if (runnable != null) {
                    runnable.run();
                    pendingHolder.runnable = null;
                    return;
                }
                return;
            }

            MediaListView fragment = (MediaListView) target;
            try {
                // Kind 1 never lets an error escape run: anything thrown by the detach check or
                // the cover view, such as a null view, is logged under "safeRun" and dropped.
                if (!fragment.isDetached())
                    fragment.getCoverImageView().postInvalidate();
            } catch (Throwable e) {
                DebugLog.error("safeRun", e.getMessage(), e);
                return;
            }
            return;

        } else {
            MainPresenter presenter = (MainPresenter) target;
            AppUtils.logDebug(presenter, "Searching for artist artwork");
            FindArtistArtWorker.Enqueuer.enqueue(6, presenter.context);
        }
    }
}
