/*
 * Supplies the cast button for a menu item. Each call to onCreateMediaRouteButton builds a
 * TintedMediaRouteButton inside the current color theme, with the cast media router style layered
 * on top. It then gives the button the route selector and keeps it in castRouteButton.
 */
package prirelor.gmmp.ui.shared.cast;

import app.cast.TintedMediaRouteButton;
import app.palette.model.ThemeManager;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import prirelor.gmmp.R;

public final class CastMediaRouterActionProvider extends MediaRouteActionProvider {

  /**
   * Holds the most recently created button; each new call replaces it.
   */
  private TintedMediaRouteButton castRouteButton;
  /**
   * Every created button receives this empty selector as its route selector.
   */
  private final MediaRouteSelector castRouteSelector = MediaRouteSelector.EMPTY;
  public CastMediaRouterActionProvider(Context context) {
    super(context);
  }

  @Override
  public MediaRouteButton onCreateMediaRouteButton() {
    Context context = getContext();

    int themeId = ThemeManager.ThemeManagerFactory.getInstance(context).colorTheme.themeId;
    // The color theme is wrapped first, so the cast style applied in the next wrapper overrides
    // any attribute that both define.
    ContextThemeWrapper colorThemeWrapper = new ContextThemeWrapper(context, themeId);
    // media route button theme on top of the current color theme
    ContextThemeWrapper mediaRouteThemeWrapper = new ContextThemeWrapper(colorThemeWrapper, R.style.Theme_MediaRouter_Cast);

    castRouteButton = new TintedMediaRouteButton(mediaRouteThemeWrapper, null, 2130969518);
    castRouteButton.setRouteSelector(castRouteSelector);

    return castRouteButton;
  }
}
