/*
 * Packs five unrelated roles into one class that holds two untyped fields, source and target, and
 * each method casts them to the types its role needs. An instance therefore serves only the role
 * whose pair of objects it was built with. The roles are an Rx mapper from a database query to a
 * bitrate list, a Glide encoder for drawable resources, a counter gated by a closed flag, a linked
 * queue of pending posts guarded by the instance monitor, and a Cast session listener that routes
 * callbacks to two handlers.
 */
package app.library2;

import app.media.BitrateItem;
import app.media.Track2;

import query.QueryParams;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;

import app.helpers.ItemSorter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.cast2.CastConnectedHandler;
import app.cast2.ReceiverFunction;

import io.reactivex.rxjava3.functions.Function;

import ob.PendingPost;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import kotlin.collections.CollectionsKt;

/**
 * Shared implementation whose two fields are read differently by each role:
 * bitrate mapper, bitmap drawable encoder, block counter, pending queue and cast session listener.
 */
public final class CastSessionHandler
implements Function, ResourceEncoder, SessionManagerListener {
    public Object source;
    public Object target;

    public CastSessionHandler(Object source, Object target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        // TRANSFORMED tells Glide that this encoder writes the decoded, transformed bitmap rather
        // than the original source data.
        return EncodeStrategy.TRANSFORMED;
    }

    @Override
    public Object apply(Object object) {
        // The input is ignored: source is the database and target the query. blockingFirst waits
        // on the calling thread for the first emission of tracks, and the result is sorted with
        // mode 2 before mapping.
        Iterable iterable = ItemSorter.sortByMode(2, ((GMDatabase) this.source).getLyricsDao().observeTracks((QueryParams) this.target).blockingFirst());
        // Presizes the list to the iterable's size when it is a collection, otherwise to 10.
        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Track2 track2 : (Iterable<Track2>) iterable) {
            list.add(new BitrateItem(track2.bitrate));
        }
        return list;
    }

    @Override
    public boolean encode(Object object, File file, Options options) {
        // Unwraps the drawable's bitmap and rewraps it with the pool held in source, so that the
        // BitmapEncoder in target can write it; the returned boolean is that encoder's result.
        Bitmap bitmap = ((BitmapDrawable) ((Resource) object).get()).getBitmap();
        BitmapPool pool = (BitmapPool) this.source;
        BitmapResource resource = new BitmapResource(bitmap, pool);
        return ((BitmapEncoder) this.target).encode(resource, file, options);
    }

    // Increments the block counter unless the closed flag is set.
    public boolean tryBlock() {
        synchronized (this) {
            // Here target is the closed flag and source the counter; once the flag is true, no new
            // block is counted and false is returned.
            if (!((AtomicBoolean) this.target).get()) {
                ((AtomicInteger) this.source).incrementAndGet();
                return true;
            }
        }
        return false;
    }

    // Appends to the tail of the queue and wakes waiting readers.
    public synchronized void enqueue(PendingPost post) {
        // For the queue role, source is the head and target the tail; these methods keep both null
        // together when the queue is empty.
        PendingPost tail = (PendingPost) this.target;
        if (tail != null) {
            tail.next = post;
            this.target = post;
        } else {
            if (this.source != null) {
                // An empty tail must come with an empty head, otherwise linking the new post would
                // drop the existing head.
                throw new IllegalStateException("Head present, but no tail");
            }
            this.target = post;
            this.source = post;
        }
        // Wakes any thread parked in dequeueWaiting on this monitor.
        notifyAll();
    }

    // Removes and returns the head of the queue, or null when empty.
    public synchronized PendingPost dequeue() {
        PendingPost head = (PendingPost) this.source;
        // Advances the head; when the new head is null the queue has just emptied, so the tail is
        // cleared as well.
        if (head != null && (this.source = head.next) == null) {
            this.target = null;
        }
        return head;
    }

    // Waits up to one second for an element when the queue is empty.
    public synchronized PendingPost dequeueWaiting() throws InterruptedException {
        // Waits only once, so a timeout or a spurious wakeup still falls through to dequeue and
        // may return null; wait releases the monitor so that enqueue can run in the meantime.
        if (this.source == null) {
            wait(1000L);
        }
        return dequeue();
    }

    public void unblock() {
        synchronized (this) {
            ((AtomicInteger) this.source).decrementAndGet();
            // The decrement happens before the check, so a count of 0 becomes -1 and then throws,
            // leaving the counter at -1.
            if (((AtomicInteger) this.source).get() < 0) {
                throw new IllegalStateException("Unbalanced call to unblock() detected.");
            }
        }
    }

    /**
     * End events go to the ReceiverFunction in target, with TRUE only here and FALSE for start
     * failure, resume failure and suspension.
     */
    @Override
    public void onSessionEnded(Session session, int error) {
        ((ReceiverFunction) this.target).invoke((CastSession) session, Boolean.TRUE);
    }

    /**
     * The transitional callbacks for ending, resuming and starting are ignored.
     */
    @Override
    public void onSessionEnding(Session session) {
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
        ((ReceiverFunction) this.target).invoke((CastSession) session, Boolean.FALSE);
    }

    /**
     * Connection events go to the CastConnectedHandler in source, with TRUE for a fresh start and
     * FALSE for a resume.
     */
    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        ((CastConnectedHandler) this.source).invoke((CastSession) session, Boolean.FALSE);
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
        ((ReceiverFunction) this.target).invoke((CastSession) session, Boolean.FALSE);
    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
        ((CastConnectedHandler) this.source).invoke((CastSession) session, Boolean.TRUE);
    }

    @Override
    public void onSessionStarting(Session session) {
    }

    @Override
    public void onSessionSuspended(Session session, int reason) {
        ((ReceiverFunction) this.target).invoke((CastSession) session, Boolean.FALSE);
    }

    /**
     * Leaves both fields null, which is the empty state of the queue role.
     */
    public CastSessionHandler() {
    }
}
