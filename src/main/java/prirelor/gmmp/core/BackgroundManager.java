/*
 * Keeps one background image shared by a list of ImageViews, showing either the current track's
 * album art at an adjustable opacity or a default background picked from preferences. The
 * singleton initialises once it has a context, at least one view and a music service. Track and
 * preference changes go through setWindowBackground, which either paints the default directly or
 * queues an album art lookup on a background task. The task passes its drawable back through
 * m_TempDrawable under the instance lock and an empty Handler message. The handler then
 * cross-fades it in through setAlbumArt. Removing the last view shuts the singleton down.
 */
package prirelor.gmmp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import prirelor.gmmp.AlbumArtTransitionDrawable;
import prirelor.gmmp.R;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.AlbumArtFinder;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ImageCache;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundManager
    implements MusicService.OnTrackChangedListener,
    OnSharedPreferenceChangeListener {

  // singleton
  private static BackgroundManager s_Instance;

  /**
   * Created on first call; after shutdown() the next call builds a fresh, uninitialised manager.
   */
  public static BackgroundManager getInstance() {
    if (s_Instance == null) {
      s_Instance = new BackgroundManager();
    }

    return s_Instance;
  }

  public static void shutdown() {
    if (s_Instance != null) {
      s_Instance.destroy();
    }
    s_Instance = null;
  }

  private static final String TAG = "BackgroundManager";
  public static final String PREF_ALBUM_ART_BACKGROUND =
      "background_use_album_art";
  private static final String PREF_ALBUM_ART_BACKGROUND_ALPHA =
      "background_album_art_alpha";
  public static final String PREF_CUSTOM_IMAGE_FILENAME =
      "background_custom_image_filename";

  /**
   * Created with the no-argument constructor, so messages are handled on the looper of the thread
   * that built the manager.
   */
  private Handler m_Handler;
  private List<ImageView> m_BackgroundViews =
      new ArrayList<ImageView>();
  /**
   * The most recent transition drawable, given to views added after art has been shown.
   */
  private Drawable m_BackgroundDrawable;
  /**
   * Hand-off slot from the lookup task to the handler; a null value means "show the default
   * background".
   */
  private Drawable m_TempDrawable;
  private MusicService m_MusicService;
  private ITrack m_CurrentTrack;
  private Context m_Context;
  /**
   * Path of the art last shown, or a marker string; it lets a lookup skip reposting unchanged art,
   * and clearing it forces a reload.
   */
  private String m_LastAlbumArtUri;
  private boolean m_AlbumArtBackground;
  private TaskProcessor m_TaskProcessor = new TaskProcessor();
  private boolean m_Initialized;
  private boolean m_OldStyleNav;

  protected BackgroundManager() {

    m_TaskProcessor.setPriority(19);

    // Taking and clearing the slot under the lock means that if two results arrive before the
    // message runs, only the newest is applied.
    m_Handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        Drawable temp_draw;

        synchronized (BackgroundManager.this) {
          temp_draw = m_TempDrawable;
          m_TempDrawable = null;
        }

        setAlbumArt(temp_draw);
      }
    };
  }

  /**
   * Shuts down the task queue first so no lookup posts into the handler while the fields are being
   * cleared.
   */
  protected void destroy() {
    m_TaskProcessor.shutdown();

    if (m_Context != null) {
      PreferenceManager
          .getDefaultSharedPreferences(m_Context)
          .unregisterOnSharedPreferenceChangeListener(this);
    }

    if (m_MusicService != null) {
      m_MusicService.unregisterTrackChangedListener(this);
    }

    m_Context = null;

    for (ImageView v : m_BackgroundViews) {
      ViewUtil.setImageDrawable(v, null);
    }
    m_BackgroundViews.clear();
    m_MusicService = null;
    m_Handler = null;
    m_BackgroundDrawable = null;
    m_TempDrawable = null;
  }

  /**
   * Clearing the last URI makes the next lookup repost art even when the path is unchanged.
   */
  public void refresh() {
    if (m_Context != null) {
      m_AlbumArtBackground =
          PreferenceManager
              .getDefaultSharedPreferences(m_Context)
              .getBoolean(PREF_ALBUM_ART_BACKGROUND, true);

      // Hack: Don't do album art background in Old Style Nav mode
      if (m_OldStyleNav) {
        m_AlbumArtBackground = false;
      }

      m_LastAlbumArtUri = null;
      setWindowBackground();
    }
  }

  /**
   * Only the first non-null context is kept, so the preference listener is registered once.
   */
  private void setContext(Context TheContext) {
    if (m_Context == null && TheContext != null) {
      m_Context = TheContext;
      SharedPreferences prefs =
          PreferenceManager.getDefaultSharedPreferences(m_Context);

      m_OldStyleNav =
          prefs.getBoolean("pref_ui_old_nav_style", false);

      m_AlbumArtBackground =
          prefs.getBoolean(PREF_ALBUM_ART_BACKGROUND, true);

      // Hack: Don't do album art background in Old Style Nav mode
      if (m_OldStyleNav) {
        m_AlbumArtBackground = false;
      }

      prefs.registerOnSharedPreferenceChangeListener(this);
    }
  }

  /**
   * The first view starts black and triggers initialisation; later views copy the shared drawable,
   * or the default if no art has been shown yet.
   */
  public void addBackgroundView(Context TheContext,
      ImageView BackgroundView) {
    boolean attempt_init;

    if (m_BackgroundViews.size() == 0) {
      attempt_init = true;
    } else {
      attempt_init = false;
    }

    m_BackgroundViews.add(BackgroundView);

    setContext(TheContext);

    if (attempt_init) {

      ViewUtil
          .setImageDrawable(BackgroundView,
              new ColorDrawable(TheContext.getResources().getColor(
                  R.color.black)));
      attemptInit();

    } else if (m_BackgroundDrawable != null) {

      BackgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      ViewUtil.setImageDrawable(BackgroundView, m_BackgroundDrawable);

    } else {

      setDefaultBackground(BackgroundView);
    }
  }

  /**
   * Removing the last view destroys the singleton, dropping all listeners and state.
   */
  public void removeBackgroundView(ImageView BackgroundView) {
    if (BackgroundView != null) {
      m_BackgroundViews.remove(BackgroundView);
    }

    if (m_BackgroundViews.size() <= 0) {
      shutdown();
    }
  }

  /**
   * Moves the track listener from the old service to the new one before trying to initialise.
   */
  public void setMusicService(MusicService TheMusicService) {
    if (m_MusicService != TheMusicService) {
      if (m_MusicService != null) {
        m_MusicService.unregisterTrackChangedListener(this);
      }

      m_MusicService = TheMusicService;
      m_MusicService.registerTrackChangedListener(this);
      attemptInit();
    }
  }


  /**
   * Runs once all three prerequisites are present, whichever of addBackgroundView or
   * setMusicService arrives last.
   */
  private void attemptInit() {
    if (!m_Initialized &&
        m_MusicService != null &&
        m_BackgroundViews.size() > 0 &&
        m_Context != null) {

      setDefaultBackground(m_BackgroundViews.get(0));
      m_CurrentTrack = m_MusicService.getCurrentlyPlayingTrack();

      setWindowBackground();

      m_Initialized = true;
    }
  }

  private void setDefaultBackground(ImageView TheImageView) {
    Drawable default_background = getDefaultBackground();

    ViewUtil.setImageDrawable(TheImageView, default_background);

    if (default_background instanceof BitmapDrawable) {
      TheImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
  }

  public void setBackground(View TheView) {
    // Only the new style nav gets a transparent view background

    if (!m_OldStyleNav) {
      ViewUtil.setBackgroundResource(TheView,
          android.R.color.transparent);
    }
  }

  /**
   * With album art enabled and a track known, the views keep their current image until the lookup
   * task posts a result.
   */
  private void setWindowBackground() {
    if (m_BackgroundViews.size() > 0) {

      if (m_AlbumArtBackground && m_CurrentTrack != null) {

        loadAlbumArt(DataManager.getInstance().getMusicSource(),
            m_CurrentTrack);

      } else {

        for (ImageView background : m_BackgroundViews) {
          ViewUtil.setImageDrawable(background, getDefaultBackground());
          background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

      }
    }
  }

  /**
   * Old-style navigation uses the plain background colour; otherwise "black", "custom" (a cached
   * image file, black if it is unset or unreadable) or the skin gradient is chosen. Any exception
   * falls back to black.
   */
  private Drawable getDefaultBackground() {
    Drawable dr;

    try {
      if (m_OldStyleNav) {
        dr =
            new ColorDrawable(m_Context.getResources().getColor(
                R.color.background));
      } else {
        String background =
            PreferenceManager.getDefaultSharedPreferences(m_Context)
                .getString("np_background",
                    "default");

        if (background.equals("black")) {
          dr =
              new ColorDrawable(m_Context.getResources().getColor(
                  R.color.black));

        } else if (background.equals("custom")) {
          String custom_image_filename =
              PreferenceManager
                  .getDefaultSharedPreferences(m_Context)
                  .getString(BackgroundManager.PREF_CUSTOM_IMAGE_FILENAME,
                      "");

          if (custom_image_filename == null ||
              custom_image_filename.equals("")) {
            dr =
                new ColorDrawable(m_Context.getResources().getColor(
                    R.color.black));
          } else {
            Bitmap custom_image =
                ImageCache.retrieveImageLocal(custom_image_filename);

            if (custom_image != null) {
              dr = new BitmapDrawable(custom_image);
            } else {
              dr =
                  new ColorDrawable(m_Context.getResources().getColor(
                      R.color.black));
            }
          }

        } else {
          dr = SkinUtils.getDrawable(R.drawable.ics_gradient_background);

          // The exact-class check means subclasses of GradientDrawable are not dithered.
          if (dr.getClass() == GradientDrawable.class) {
            ((GradientDrawable) dr).setDither(true);
          }
        }
      }
    } catch (Exception e) {

      dr = new ColorDrawable(m_Context.getResources().getColor(R.color.black));

    }

    return dr;
  }

  /**
   * With no art, the default background is faded in fully opaque; with art, the stored alpha is
   * used, defaulting to 90.
   */
  private void setAlbumArt(Drawable Art) {
    if (m_Context != null) {

      int target_alpha =
          PreferenceManager
              .getDefaultSharedPreferences(m_Context)
              .getInt(PREF_ALBUM_ART_BACKGROUND_ALPHA, 90);
      int source_alpha = 0xFF;
      Drawable next_drawable;

      if (Art == null) {
        next_drawable = getDefaultBackground();
        target_alpha = 0xFF;
      } else {
        next_drawable = Art;
      }

      for (ImageView background : m_BackgroundViews) {
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }

      // All views share the same drawable, so the first view stands for all of them.
      Drawable current_drawable = m_BackgroundViews.get(0).getDrawable();

      if (current_drawable != null) {
        // When a fade is already running, the new fade starts from that fade's target image and
        // opacity. For example, art shown at 90 becomes the source at alpha 90, so there is no
        // jump to 255.
        if (current_drawable.getClass() == AlbumArtTransitionDrawable.class) {
          AlbumArtTransitionDrawable aa_dr = (AlbumArtTransitionDrawable) current_drawable;

          // Use the current target alpha as the new source alpha,
          // and the current target drawable as the new source drawable.
          source_alpha = aa_dr.getTargetAlpha();

          current_drawable = aa_dr.getTransitionDrawable();
        }
      } else {
        current_drawable = new ColorDrawable(m_Context.getResources().getColor(R.color.black));
      }

      // Cross-fades from the current image to the next one over a duration of 1000.
      AlbumArtTransitionDrawable transition =
          new AlbumArtTransitionDrawable(new Drawable[] {
              current_drawable, next_drawable });
      transition.setTargetAlpha(target_alpha);
      transition.setSourceAlpha(source_alpha);
      transition.startTransition(1000);
      m_BackgroundDrawable = transition;
      next_drawable = transition;

      for (ImageView background : m_BackgroundViews) {
        ViewUtil.setImageDrawable(background, next_drawable);
      }

    }
  }

  /**
   * The lookup runs on the task processor. It finds the song's album id, then the album's art
   * path, then falls back to art embedded in the file's tag, and finally to AlbumArtFinder.
   */
  private void loadAlbumArt(final IMusicSource Source, final ITrack TheTrack) {
    if (TheTrack != null && Source != null) {
      GMLog.v(TAG, "loading album art");

      Runnable task = new Runnable() {
        @Override
        public void run() {
          Cursor cursor = null;

          try {
            long album_id = -1L;

            try {
              cursor = Source.getSongMetadata(m_Context,
                  TheTrack,
                  new String[] {
                    "album_id"
                  },
                  false);

              if (cursor != null && cursor.moveToFirst()) {
                album_id =
                    cursor.getLong(cursor.getColumnIndex(Source
                        .translateField("album_id")));

                cursor.close();
              }

              String album_art = null;

              // An id of -1 means the song query found nothing, so no album query is made and
              // album_art stays null.
              if (album_id != -1L) {
                cursor =
                      Source.getAlbumMetadata(m_Context,
                         album_id,
                         new String[] {
                           "album_art"
                         });

                if (cursor != null && cursor.moveToFirst()) {

                  album_art =
                      cursor.getString(cursor.getColumnIndex(
                          Source.translateField("album_art")));

                  if ("".equals(album_art)) {
                    album_art = null;
                  }
                }

                if (cursor != null) {
                  cursor.close();
                }
                cursor = null;
              }

              Bitmap bp;
              Tag tag;

              // The embedded tag is read when there is no path, the file does not exist, or the
              // path carries the "EMB|" prefix.
              if (album_art == null ||
                  !new File(album_art).exists() ||
                  album_art.startsWith("EMB|")) {
                tag = new Tag(TheTrack.toString(), true);
                try {
                  bp = tag.getAlbumArt();
                } finally {
                  tag.close();
                }

                // Embedded art is posted without comparing it to the last URI, so it is reapplied
                // on each lookup.
                if (bp != null) {
                  m_LastAlbumArtUri = "embedded_album_art";
                  Drawable dr = createDrawable(bp);

                  synchronized (BackgroundManager.this) {
                    m_TempDrawable = dr;
                  }

                  if (m_Handler != null) {
                    m_Handler.sendEmptyMessage(0);
                  }

                  return;
                } else {
                  // AlbumArtFinder is searched with the artist and album read from the tag.
                  album_art =
                      AlbumArtFinder.findAlbumArt(m_Context, album_id,
                          tag.getArtist(),
                          tag.getAlbum(),
                          false,
                          false);
                }
              }

              // Art is posted when a new non-null path differs from the last one, or when art has
              // disappeared. For example, last "a.jpg" and new null posts null, which fades to the
              // default. If both are null, nothing is posted.
              if ((album_art != null && album_art != m_LastAlbumArtUri && !album_art
                  .equals(m_LastAlbumArtUri))
                  || (m_LastAlbumArtUri != null && album_art == null)) {

                m_LastAlbumArtUri = album_art;

                Drawable dr = null;

                if (m_LastAlbumArtUri != null) {
                  dr = createDrawable();
                }

                synchronized (BackgroundManager.this) {
                  m_TempDrawable = dr;
                }

                if (m_Handler != null) {
                  m_Handler.sendEmptyMessage(0);
                }
              }
            } catch (Exception ex) {
              GMLog.e(TAG, ex);
            }
          } finally {
            if (cursor != null) {
              cursor.close();
            }
          }
        }
      };

      // Pending lookups are dropped, so after fast track skips only the latest track's lookup is
      // queued.
      m_TaskProcessor.clear();
      m_TaskProcessor.addTask(task);
    }
  }

  private Drawable createDrawable() {
    Bitmap bp = ImageCache.retrieveImageLocal(m_LastAlbumArtUri);

    return (bp != null) ? createDrawable(bp) : null;
  }

  /**
   * Images with a height/width ratio above 0.75 keep their middle 60%. For example, a 500x500
   * image gives a ratio of 1.0 and is cropped to rows 100 through 399, while an 800x400 image
   * gives 0.5 and is kept whole.
   */
  private Drawable createDrawable(Bitmap Image) {
    int height = Image.getHeight();
    int width = Image.getWidth();

    BitmapDrawable dr;

    // Crop tall images to their middle band
    if (((float) height / width) > 0.75) {
      try {
        dr =
            new BitmapDrawable(
                Bitmap.createBitmap(Image,
                    0,
                    (int) (height * 0.2),
                    width,
                    (int) (height * 0.6)));
      } catch (Throwable tr) {
        GMLog.e(TAG, tr);
        // Fall back to the uncropped image
        dr = new BitmapDrawable(Image);
      }
    } else {
      dr = new BitmapDrawable(Image);
    }

    // Filtering smooths the bitmap when CENTER_CROP scales it.
    dr.setFilterBitmap(true);

    return dr;
  }

  /**
   * Called on each track change; the new track's art is looked up or the default is repainted.
   */
  public void onTrackChanged(int TrackIndex, ITrack TheTrack) {
    m_CurrentTrack = TheTrack;
    setWindowBackground();
  }

  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    if (key.equals(PREF_ALBUM_ART_BACKGROUND) ||
        key.equals(PREF_CUSTOM_IMAGE_FILENAME)) {

      refresh();
    } else if (key.equals(PREF_ALBUM_ART_BACKGROUND_ALPHA)) {
      // An opacity change is applied to the drawables already shown, without a new lookup.
      if (m_BackgroundViews.size() > 0 && m_AlbumArtBackground) {
        for (ImageView background : m_BackgroundViews) {
          Drawable current_drawable = background.getDrawable();

          if (current_drawable != null) {
            int opacity =
                sharedPreferences.getInt(PREF_ALBUM_ART_BACKGROUND_ALPHA,
                    90);
            if (current_drawable.getClass() == AlbumArtTransitionDrawable.class) {
              ((AlbumArtTransitionDrawable) current_drawable)
                  .setTargetAlpha(opacity);
              ((AlbumArtTransitionDrawable) current_drawable).invalidateSelf();
            } else {
              current_drawable.setAlpha(opacity);
            }
          }
        }
      }

    } else if (key.equals("np_background")) {
      // A non-null marker makes a lookup that finds no art take the "art disappeared" branch, so
      // the newly chosen default is posted.
      if (m_LastAlbumArtUri == null) {
        m_LastAlbumArtUri = "change_art";
      }

      setWindowBackground();
    }
  }
}
