/*
 * Binds LyricsActivity's lyrics view: the untyped inject and reset calls cast their target and
 * pass it to typed overloads, which fetch the required view by id and cast it to WebView into
 * m_WebView, or clear that field.
 */
package prirelor.gmmp.activities;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

public class LyricsActivity$$ViewInjector implements Injector {
    
    @Override public void inject(Finder finder, Object target, Object source) {
        inject(finder, (LyricsActivity) target, source);
    }
    
    @Override public void reset(Object target) {
        reset((LyricsActivity) target);
    }
    
    public void inject(Finder finder, LyricsActivity activity, Object source) {
        activity.m_WebView = 
                (android.webkit.WebView) finder.castView(
                    (android.view.View) finder.findRequiredView(source, prirelor.gmmp.R.id.lyrics_webview, "field 'm_WebView'")
                , prirelor.gmmp.R.id.lyrics_webview, "field 'm_WebView'");
    }
    
    public void reset(LyricsActivity activity) {
        // Dropping the reference lets the activity stop holding its view.
        activity.m_WebView = null;
    }
}
