/*
 * Loads album art candidates for one release by querying every available search source in parallel
 * on the IO scheduler, then delivers the merged results on the main thread. Results go to a
 * consumer that updates the shared AlbumArtSelector state and the host view. Errors and completion
 * go to separate callbacks bound to the host. The subscription is tied to the given lifecycle and
 * is disposed when it reaches ON_PAUSE.
 */
package app.albumart2;

import albumart.search.AlbumArtSearch;
import albumart.search.FallbackAlbumArtSearch;
import app.artsearch.ReleaseSearchMapper;
import io.reactivex.rxjava3.core.Flowable;
import autodispose2.FlowableSubscribeProxy;
import misc.AdsCallbackAdapter;
import kotlin.collections.EmptyList;
import app.media.Release;
import io.reactivex.rxjava3.parallel.ParallelFlowable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.media2.AppHelpers;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;

public final class ArtLoadTask implements Runnable {
	public final AlbumArtSelectorView host;
	public final Release source;
	public final LifecycleOwner lifecycle;
	public final AlbumArtSelector selector;

	public ArtLoadTask(AlbumArtSelectorView host, Release source, LifecycleOwner lifecycle, AlbumArtSelector state) {
		this.host = host;
		this.source = source;
		this.lifecycle = lifecycle;
		this.selector = state;
	}

	@Override
	public final void run() {
		AlbumArtSelectorView host = this.host;
		FallbackAlbumArtSearch search = new FallbackAlbumArtSearch(host.context);
		Release info = this.source;

		// Filter out unavailable sources first.
		List<AlbumArtSearch> availableSearches = new ArrayList<>();

		for (AlbumArtSearch candidate : search.searches) {
			// Sources that report themselves unavailable are left out, so an empty list here means
			// nothing will be queried.
			if (candidate.isAvailable()) {
				availableSearches.add(candidate);
			}
		}

		Flowable loader;
		if (!availableSearches.isEmpty()) {
			// Query every available source in parallel and merge the results.
			ParallelFlowable parallel = Flowable.fromIterable(availableSearches).parallel().runOn(Schedulers.io());
			ReleaseSearchMapper mapper = new ReleaseSearchMapper(info);
			// sequential() merges the parallel rails back into one stream, so each source's result
			// is emitted as it finishes rather than in source order.
			loader = parallel.map(mapper).sequential();
		} else {
			// With no usable source a single empty list is emitted, so the results consumer still
			// runs once and the stream completes.
			loader = Flowable.just(EmptyList.INSTANCE);
		}
		Flowable results = loader.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
		AutoDisposeConverter scope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.lifecycle, Lifecycle.Event.ON_PAUSE));
		AlbumArtSelectorView.ResultsConsumer onResults = new AlbumArtSelectorView.ResultsConsumer<>(this.selector, host);
		AlbumArtSelectorView.ErrorConsumer onError = new AlbumArtSelectorView.ErrorConsumer<>(host);
		AdsCallbackAdapter onComplete = new AdsCallbackAdapter(host);
		((FlowableSubscribeProxy) results.to(scope)).subscribe(onResults, onError, onComplete);
	}
}
