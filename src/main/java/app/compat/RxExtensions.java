/*
 * Helpers that connect Rx Observables to Android views and disposables. They give main-thread
 * distinct streams, an unbounded flatMap over a Kotlin function, and null-tolerant disposable
 * collection. Three observer helpers push each item into a View, AppCompatEditText or TextView.
 * Each subscribes at once with ObservableUtils' default error consumer and returns the observer,
 * which the caller disposes to stop updates.
 */
package app.compat;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.functions.ActionHandler2;
import app.functions.StreamFileEncoder;
import app.helpers.ObservableUtils;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.jvm.functions.Function1;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

/** @noinspection unchecked */
public final class RxExtensions {

   /**
    * observeOn comes first, so distinctUntilChanged runs on the main thread. It drops an item only
    * when it equals the one just before it; repeats that are not adjacent still pass.
    */
   public static final Observable toSharedFlow(Observable source) {
      Observable subscribed = source.observeOn(AndroidSchedulers.mainThread());
      return subscribed.distinctUntilChanged();
   }

   /**
    * Passing Integer.MAX_VALUE to flow.flatMap leaves no practical cap on how many inner sources are
    * active at once.
    */
   public static final <T, R> Observable<R> flatMapUnbounded(Observable<T> flow, Function1<? super T, ? extends ObservableSource<? extends R>> callback) {
      return flow.flatMap(item -> {
         return callback.invoke(item);
      }, Integer.MAX_VALUE);
   }

   public static final void addDisposable(CompositeDisposable disposables, Disposable disposable) {
      // With a null composite the disposable is neither stored nor disposed, so its subscription
      // stays active.
      if (disposables != null) disposables.add(disposable);
   }

   public static final LambdaObserver observeViewAttach(Observable flow, View view) {
      // Each Boolean shows (true) or hides the view.
      Consumer viewAttachEventsListener = value -> view.setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE);
      Consumer errorHandler = ObservableUtils.defaultConsumer();
      // With the empty completion action, the view keeps its last visibility when the flow
      // completes.
      LambdaObserver observer = new LambdaObserver<>(viewAttachEventsListener, errorHandler, Functions.EMPTY_ACTION, Functions.emptyConsumer());
      // setVisibility must run on the main thread, so flow should already emit there.
      flow.subscribe(observer);
      return observer;
   }

   public static final Disposable observeEditText(Observable flow, AppCompatEditText editText) {
      ActionHandler2 actionHandler2 = new ActionHandler2(editText, 1);
      Consumer errorHandler = ObservableUtils.defaultConsumer();
      LambdaObserver observer = new LambdaObserver<>(actionHandler2, errorHandler, Functions.EMPTY_ACTION, Functions.emptyConsumer());
      // The LambdaObserver is the Disposable; disposing it stops updates to the EditText.
      flow.subscribe(observer);
      return observer;
   }

   public static final Disposable observeTextView(Observable flow, TextView textView) {
      StreamFileEncoder streamFileEncoder = new StreamFileEncoder(textView, 1);
      Consumer errorHandler = ObservableUtils.defaultConsumer();
      // The method reference adapts StreamFileEncoder to the typed Consumer that this
      // LambdaObserver needs.
      Consumer<Object> onNext = streamFileEncoder::accept;
      LambdaObserver<Object> observer = new LambdaObserver<>(onNext, errorHandler, Functions.EMPTY_ACTION, Functions.emptyConsumer());
      flow.subscribe(observer);
      return observer;
   }
}
