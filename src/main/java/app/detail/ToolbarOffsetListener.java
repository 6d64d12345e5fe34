/*
 * Fades the toolbar and collapsing-layout backgrounds as the app bar scrolls, mapping the vertical
 * offset onto an alpha between 0 and 255.
 */
package app.detail;

import app.album.details.MediaListView;
import app.util3.DebugLog;

import android.graphics.drawable.Drawable;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Fades the toolbar and header backgrounds of a MediaListView as the app bar collapses.
 */
public final class ToolbarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

   public final MediaListView host;

   public ToolbarOffsetListener(MediaListView detailsView) {
      this.host = detailsView;
   }

   @Override
   public final void onOffsetChanged(AppBarLayout layout, int offset) {

      try {
         MediaListView detailsView = host;

         // trackPoint is the app bar height minus the toolbar height; with 300 and 100 it is 200,
         // so offset 0 gives alpha 0, -100 gives 0.5 (127) and -200 gives 1 (255).
         float trackPoint = layout.getHeight() - detailsView.getToolbar().getHeight();
         float alpha = 1.0f - ((float) offset + trackPoint) / trackPoint;

         float alphaForeground = 1.0f - ((float) offset + trackPoint) / trackPoint;

         Drawable backgroundForeground = detailsView.getToolbar().getBackground();
         if (backgroundForeground != null) {
            backgroundForeground.setAlpha((int) (alphaForeground * 255.0f));
         }

         Drawable background = detailsView.getAppBarController().getBackground();
         if (background != null) {
            background.setAlpha((int) (alpha * 255.0f));
         }
      } catch (Throwable e) {
         // Exceptions, for example from a null app bar controller, are logged and swallowed so
         // scrolling goes on.
         DebugLog.error("safeRun", e.getMessage(), e);
      }
   }
}
