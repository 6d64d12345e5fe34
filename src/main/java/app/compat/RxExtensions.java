package app.compat;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.functions.ActionHandler2;
import app.functions.StreamFileEncoder;
import handlers.DefaultErrorHandler;
import views.ViewAttachEvents;

/** @noinspection unchecked */
public final class RxExtensions {

   public static final U9.h_2 toSharedFlow(L9.i source) {
      U9.u subscribed = source.j(K9.a_2.a());
      return new U9.h_2<>(subscribed);
   }

   /**
    * Passing Integer.MAX_VALUE to flow.i leaves no practical cap on how many inner sources are
    * active at once.
    */
   public static final <T, R> L9.i<R> flatMapUnbounded(L9.i<T> flow, Ea.l_2<? super T, ? extends L9.k_2<? extends R>> callback) {
      return flow.i(item -> {
         return callback.invoke(item);
      }, Integer.MAX_VALUE);
   }

   /**
    * A null container is skipped, so the disposable is then untracked and must be disposed by its
    * owner.
    */
   public static final void addDisposable(M9.a_2 disposables, M9.b_2 disposable) {
      if (disposables != null) disposables.a(disposable);
   }

   /**
    * Subscribes immediately and routes errors to DefaultErrorHandler. The returned observer is the
    * only handle for stopping it.
    */
   public static final R9.h_2 observeViewAttach(U9.h_2 flow, View view) {
      ViewAttachEvents viewAttachEventsListener = new ViewAttachEvents(view, 2);
      DefaultErrorHandler errorHandler = new DefaultErrorHandler();
      R9.h_2 observer = new R9.h_2<>(viewAttachEventsListener, errorHandler);
      flow.b(observer);
      return observer;
   }

   /**
    * Same pattern as observeViewAttach. Dispose the returned observer to stop updates to editText.
    */
   public static final M9.b_2 observeEditText(U9.h_2 flow, AppCompatEditText editText) {
      ActionHandler2 actionHandler2 = new ActionHandler2(editText, 1);
      DefaultErrorHandler errorHandler = new DefaultErrorHandler();
      R9.h_2 observer = new R9.h_2<>(actionHandler2, errorHandler);
      flow.b(observer);
      return observer;
   }

   /**
    * Same pattern as observeViewAttach. Dispose the returned observer to stop updates to textView.
    */
   public static final M9.b_2 observeTextView(U9.h_2 flow, TextView textView) {
      StreamFileEncoder streamFileEncoder = new StreamFileEncoder(textView, 1);
      DefaultErrorHandler errorHandler = new DefaultErrorHandler();
      R9.h_2 observer = new R9.h_2<>(streamFileEncoder, errorHandler);
      flow.b(observer);
      return observer;
   }
}
