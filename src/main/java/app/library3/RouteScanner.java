/*
 * Runs the artist-art searches for one library item and feeds the results back to the selector. It
 * keeps only the search sources that report themselves available, then maps each one through
 * ArtistSearchMapper in parallel on the io scheduler. The results are merged and delivered on the
 * main thread to ArtistArtLoadCallback, and errors go to ArtistArtLoadErrorCallback. The
 * subscription is tied to the lifecycle owner and disposed at ON_PAUSE. On completion it hides the
 * progress indicator that NowPlayingLoader turned on.
 */
package app.library3;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.artistsearch.ArtistArtSearch;
import app.artistsearch.ParallelArtistArtSearch;
import app.artistsearch.ArtistSearchMapper;
import app.event.ProgressBarEvent;
import app.events.EventSubscriber;
import io.reactivex.rxjava3.functions.Action;
import app.media.Episode;
import app.media2.AppHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.collections.EmptyList;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import autodispose2.AutoDisposeConverter;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import autodispose2.AutoDispose;
import autodispose2.FlowableSubscribeProxy;
import io.reactivex.rxjava3.parallel.ParallelFlowable;

public final class RouteScanner implements Runnable {
    public final ArtistArtSelectorController host;
    public final Episode target;
    public final LifecycleOwner lifecycleOwner;
    public final ArtistArtSelectorState presenter;

    public RouteScanner(ArtistArtSelectorController viewHost, Episode model, LifecycleOwner lifecycleOwner, ArtistArtSelectorState presenter) {
        this.host = viewHost;
        this.target = model;
        this.lifecycleOwner = lifecycleOwner;
        this.presenter = presenter;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        Context context = this.host.context;
        ArtistArtSelectorState state = this.host.getState();
        Episode libraryitem = this.target;

        // The personal key read from the host's state is passed to the combined search, which
        // holds the individual sources.
        String personalKey = state.getFanArtTvPersonalKey();
        ParallelArtistArtSearch search = new ParallelArtistArtSearch(context, personalKey);

        ArrayList available = new ArrayList();
        Iterator<ArtistArtSearch> iterator = search.searches.iterator();

        // Unavailable sources are dropped before any work is scheduled.
        while(iterator.hasNext()) {
            ArtistArtSearch temp = iterator.next();
            if(temp.isAvailable()) {
                available.add(temp);
            }
        }

        Flowable flowable;
        if(!available.isEmpty()) {
            int buffer = Flowable.bufferSize();
            // Each available source becomes one item on the parallel rails, running on the io
            // scheduler.
            ParallelFlowable status = Flowable.fromIterable(available).parallel().runOn(Schedulers.io());
            ArtistSearchMapper convert = new ArtistSearchMapper<>(libraryitem);

            ParallelFlowable tempcc = status.map(convert);
            // sequential merges the mapped results from all rails in the order they finish, not in
            // source order.
            flowable = tempcc.sequential();
        }
        else {
            // With no usable source, a single empty list is emitted, so the callback still runs
            // once and the stream completes, which clears the progress indicator.
            flowable = Flowable.just(EmptyList.INSTANCE);
        }

        // subscribeOn moves source setup off the caller's thread, and observeOn runs every
        // callback on the main thread.
        Flowable observed = flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Lifecycle.Event onpt = Lifecycle.Event.ON_PAUSE;

        // Disposal happens at ON_PAUSE of the given owner, so results that arrive after the screen
        // pauses are dropped and the completion action does not run.
        AutoDisposeConverter scope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.lifecycleOwner, onpt));

        ArtistArtLoadCallback artistArtLoad = new ArtistArtLoadCallback(this.presenter, this.host);
        ArtistArtLoadErrorCallback onError = new ArtistArtLoadErrorCallback(this.host);

        // Runs on completion and only hides the progress indicator.
        Action error = () -> EventSubscriber.EventSubscriberRegistry.post(new ProgressBarEvent(false));
        FlowableSubscribeProxy observable = (FlowableSubscribeProxy) observed.to(scope);
        // Requests an unbounded number of items from upstream.
        LambdaSubscriber scopeObserver = new LambdaSubscriber<>(artistArtLoad, onError, error, FlowableInternalHelper.RequestMax.INSTANCE);

        observable.subscribe(scopeObserver);
    }
}
