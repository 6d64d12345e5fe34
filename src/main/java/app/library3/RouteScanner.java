package app.library3;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.r;

import app.artistsearch.ArtistArtSearch;
import app.artistsearch.ParallelArtistArtSearch;
import app.media.Episode;
import app.media2.AppHelpers;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs every available artist-art search for target and hands results and errors to the host
 * callbacks.
 */
public final class RouteScanner implements Runnable {
    public final ArtistArtSelectorController host;
    public final Episode target;
    public final r lifecycleOwner;
    public final ArtistArtSelectorState presenter;

    public RouteScanner(ArtistArtSelectorController viewHost, Episode model, r lifecycleOwner, ArtistArtSelectorState presenter) {
        this.host = viewHost;
        this.target = model;
        this.lifecycleOwner = lifecycleOwner;
        this.presenter = presenter;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        Context context = this.host.context;
        ArtistArtSelectorState state = this.host.state;
        Episode libraryitem = this.target;

        Ka.i<Object> property = ArtistArtSelectorState.keys[0];
        // The key comes from host.state, while results go to the presenter passed in. The two can
        // be different objects.
        String personalKey = state.personalKeySetting.getValue(property);
        ParallelArtistArtSearch search = new ParallelArtistArtSearch(context, personalKey);

        // Only searches reporting isAvailable() are run.
        ArrayList available = new ArrayList();
        Iterator<ArtistArtSearch> iterator = search.searches.iterator();

        while(iterator.hasNext()) {
            ArtistArtSearch temp = iterator.next();
            if(temp.isAvailable()) {
                available.add(temp);
            }
        }

        L9.f_2 flowable;
        // With no available search, a flowable over a fixed value replaces the search stream.
        if(!available.isEmpty()) {
            int buffer = L9.f_2.q;
            V9.d_2 status = new T9.j_2<>(available).k().T(ia.a_2.c);
            ob.h_2 convert = new ob.h_2(libraryitem, 3);

            V9.c_2 tempcc = new V9.c_2<>(status, convert);
            flowable = tempcc.U();
        }
        else {
            flowable = L9.f_2.h(ra.s_2.q);
        }

        T9.o_2 observed = flowable.n(ia.a_2.c).j(K9.a_2.a());
        Lifecycle.Event onpt = Lifecycle.Event.ON_PAUSE;

        // The subscription is scoped to lifecycleOwner's ON_PAUSE event.
        x1.c_2 scope = AppHelpers.wrapProvider(A1.b_2.i(this.lifecycleOwner, onpt));

        ArtistArtSelectorState artistArtSelectorState = this.presenter;
        ArtistArtSelectorController.ArtistArtLoadCallback artistArtLoad = new ArtistArtSelectorController.ArtistArtLoadCallback(artistArtSelectorState, this.host);
        ArtistArtSelectorController.ArtistArtLoadErrorCallback onError = new ArtistArtSelectorController.ArtistArtLoadErrorCallback(this.host);

        C3.a_2 error = new C3.a_2(this.host);
        x1.d_2 observable = new x1.d_2<>(observed, scope.a);
        Z9.d_2 scopeObserver = new Z9.d_2<>(artistArtLoad, onError, error);

        observable.l(scopeObserver);
    }
}
