// Stand-in for room-rxjava3's RxRoom (not served with Room 2.7): Rx streams over a Room database that run their query again whenever the InvalidationTracker reports a change to one of the named tables.
package androidx.room.rxjava3;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;

import java.util.Set;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.jvm.functions.Function1;

public final class RxRoom {
    /** The item the change streams emit: "the tables changed", with no value of its own. */
    public static final Object NOTHING = new Object();

    private RxRoom() {
    }

    /** Emits once at subscription and once per later change to any of the tables. */
    public static Flowable<Object> createFlowable(RoomDatabase database, String... tableNames) {
        return Flowable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(NOTHING);
                    }
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setDisposable(Disposable.fromAction(() -> database.getInvalidationTracker().removeObserver(observer)));
            if (!emitter.isCancelled()) {
                emitter.onNext(NOTHING);
            }
        }, BackpressureStrategy.LATEST);
    }

    /** Emits once at subscription and once per later change to any of the tables. */
    public static Observable<Object> createObservable(RoomDatabase database, String... tableNames) {
        return Observable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    emitter.onNext(NOTHING);
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setDisposable(Disposable.fromAction(() -> database.getInvalidationTracker().removeObserver(observer)));
            emitter.onNext(NOTHING);
        });
    }

    /**
     * The block's result at subscription and again after each change to the tables, run on the
     * database's query executor; a null result emits nothing.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Flowable<T> createFlowable(RoomDatabase database, boolean inTransaction, String[] tableNames, Function1<? super SQLiteConnection, ?> block) {
        Scheduler scheduler = Schedulers.from(database.getQueryExecutor());
        Maybe<T> query = Maybe.fromCallable(() -> (T) DBUtil.performBlocking(database, true, inTransaction, block));
        return createFlowable(database, tableNames).subscribeOn(scheduler).unsubscribeOn(scheduler).observeOn(scheduler)
                .concatMapMaybe(changed -> query);
    }

    /** As createFlowable, as an Observable. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Observable<T> createObservable(RoomDatabase database, boolean inTransaction, String[] tableNames, Function1<? super SQLiteConnection, ?> block) {
        Scheduler scheduler = Schedulers.from(database.getQueryExecutor());
        Maybe<T> query = Maybe.fromCallable(() -> (T) DBUtil.performBlocking(database, true, inTransaction, block));
        return createObservable(database, tableNames).subscribeOn(scheduler).unsubscribeOn(scheduler).observeOn(scheduler)
                .concatMapMaybe(changed -> query);
    }

    /** The block's result once, run at subscription; a null result is an error. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Single<T> createSingle(RoomDatabase database, boolean isReadOnly, boolean inTransaction, Function1<? super SQLiteConnection, ?> block) {
        return Single.fromCallable(() -> {
            T result = (T) DBUtil.performBlocking(database, isReadOnly, inTransaction, block);
            if (result == null) {
                throw new IllegalStateException("Query returned empty result set");
            }
            return result;
        });
    }
}
