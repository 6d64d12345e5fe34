/*
 * RxJava Function that attaches a cast session listener to CastPlayer2 as a side effect. It builds
 * a CastSessionHandler from a reference to connector's onCastConnected and a ReceiverFunction. It
 * then stores the handler in owner.sessionListener and adds it to castContext's session manager
 * for CastSession events.
 */
package app.cast2;

import io.reactivex.rxjava3.functions.Function;

import app.library2.CastSessionHandler;

import kotlin.Unit;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

public final class SessionAttach implements Function<Object, Object> {
    public final PlaybackManager connector;
    public final CastPlayer2 owner;

    public SessionAttach(CastPlayer2 owner, PlaybackManager connector) {
        this.owner = owner;
        this.connector = connector;
    }

    /**
     * The incoming value is ignored and Unit is returned. Each call registers a new handler and
     * replaces the stored reference.
     */
    @Override
    public final Object apply(Object value) {
        CastSessionHandler handler = new CastSessionHandler(
                new CastConnectedHandler(2, this.connector, PlaybackManager.class, "onCastConnected", "onCastConnected(Lcom/google/android/gms/cast/framework/CastSession;Z)V", 0),
                new ReceiverFunction(this.connector, 0));
        CastPlayer2 owner = this.owner;
        owner.sessionListener = handler;
        CastContext context = owner.castContext;
        SessionManager sessionManager = context.getSessionManager();
        CastSessionHandler listener = owner.sessionListener;
        sessionManager.addSessionManagerListener(listener, CastSession.class);
        return Unit.INSTANCE;
    }
}
