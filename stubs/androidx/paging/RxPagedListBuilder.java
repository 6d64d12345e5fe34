// Stand-in for androidx.paging RxPagedListBuilder (paging-rxjava, not served; this one gives
// RxJava 3 streams): builds PagedLists from a DataSource.Factory and emits a new one each time the
// current data source is invalidated.
package androidx.paging;

import java.util.concurrent.Executor;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class RxPagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> dataSourceFactory;
    private final PagedList.Config config;
    private Key initialLoadKey;
    private PagedList.BoundaryCallback<Value> boundaryCallback;
    private Scheduler fetchScheduler = Schedulers.io();
    private Scheduler notifyScheduler = Schedulers.io();

    public RxPagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, PagedList.Config config) {
        this.dataSourceFactory = dataSourceFactory;
        this.config = config;
    }

    public RxPagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, int pageSize) {
        this(dataSourceFactory, new PagedList.Config.Builder().setPageSize(pageSize).build());
    }

    public RxPagedListBuilder<Key, Value> setInitialLoadKey(Key key) {
        this.initialLoadKey = key;
        return this;
    }

    public RxPagedListBuilder<Key, Value> setBoundaryCallback(PagedList.BoundaryCallback<Value> callback) {
        this.boundaryCallback = callback;
        return this;
    }

    public RxPagedListBuilder<Key, Value> setFetchScheduler(Scheduler scheduler) {
        this.fetchScheduler = scheduler;
        return this;
    }

    public RxPagedListBuilder<Key, Value> setNotifyScheduler(Scheduler scheduler) {
        this.notifyScheduler = scheduler;
        return this;
    }

    /**
     * On subscription a first list is built (on the fetch scheduler); whenever its data source is
     * invalidated, a new list is built from a new data source, starting at the last loaded key. The
     * lists are delivered on the notify scheduler.
     */
    public Observable<PagedList<Value>> buildObservable() {
        final Executor fetchExecutor = runnable -> fetchScheduler.scheduleDirect(runnable);
        final Executor notifyExecutor = runnable -> notifyScheduler.scheduleDirect(runnable);
        return Observable.<PagedList<Value>>create(emitter -> {
            final Object[] lastKey = {initialLoadKey};
            final Runnable[] build = new Runnable[1];
            build[0] = () -> {
                if (emitter.isDisposed()) {
                    return;
                }
                DataSource<Key, Value> dataSource = dataSourceFactory.create();
                dataSource.addInvalidatedCallback(() -> fetchExecutor.execute(build[0]));
                @SuppressWarnings("unchecked") Key key = (Key) lastKey[0];
                PagedList<Value> list = new PagedList.Builder<>(dataSource, config)
                        .setFetchExecutor(fetchExecutor)
                        .setNotifyExecutor(notifyExecutor)
                        .setBoundaryCallback(boundaryCallback)
                        .setInitialKey(key)
                        .build();
                Object loadedKey = list.getLastKey();
                if (loadedKey != null) {
                    lastKey[0] = loadedKey;
                }
                emitter.onNext(list);
            };
            fetchExecutor.execute(build[0]);
        }).observeOn(notifyScheduler).subscribeOn(fetchScheduler);
    }
}
