/*
 * Keeps the now-playing, main, widget and details color schemes in step with album art. onCreate
 * must run first: it sets the database, the Glide request manager, Aesthetic and the theme, and it
 * seeds both art schemes, which later steps dereference. Art arrives through refreshPlayingColors,
 * refreshTrackArt or a DetailsArtEvent. It loads through Glide, passes through extractPalette and
 * PaletteCallback, and reaches a dispatcher callback. applyPreferredColors then picks either the
 * art scheme or the fixed theme scheme for each target, and the four apply methods write that
 * scheme into the theme fields and Aesthetic. onStart wires preference changes to ToggleAction.
 */
package ui.nowplaying;

import app.functions.Callback;


import app.callbacks.DspDefaultsSupplier;
import app.callbacks.NowPlayingDefaultsSupplier;
import app.callbacks2.SettingsSupplier;
import app.callbacks2.UiSettingsSupplier;
import app.dispatch2.ActionDispatcher;
import app.dispatch2.ValueDispatcher;
import app.event.CurrentTrackEvent;
import app.event.DetailsArtDoneEvent;
import app.event.DetailsArtEvent;
import app.event.TrackHolder;
import app.folderbrowser.DefaultPrefsFirst;
import app.folderbrowser.DefaultPrefsSecond;
import app.folderbrowser.DefaultPrefsThird;
import app.functions.Aesthetic;
import app.helpers.LiveDataFlows;
import app.helpers.LogTagged;
import app.helpers.ObservableUtils;
import app.media.Playable;
import app.media.Track2;
import app.palette.model.ThemeColorScheme;
import app.palette.model.ThemeManager;
import app.playback.LifecycleHost;
import app.support.CommonUtils;
import app.ui.preferences.PreferenceSupplier;
import app.util.AppUtils;
import app.util6.SynchronizedLazyImpl;
import art.AlbumArtModel;
import art.Artwork;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.transition.Transition;
import prirelor.gmmp.data.database.GMDatabase;
import java.util.ArrayDeque;
import optional.Preference2;
import org.greenrobot.eventbus.ThreadMode;
import androidx.palette.graphics.Palette;
import app.events.EventSubscriber;
import com.bumptech.glide.request.target.CustomTarget;
import ui.theme2.ColorScheme;
import ui.theme2.FixedColorScheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Derives color schemes from the current track's art and from details art, and writes them into
 * the theme and Aesthetic. It receives bus events only between onStart and onStop.
 */
public final class NowPlayingPresenter extends LifecycleHost implements LogTagged, EventSubscriber {
    /**
     * Set in onCreate and replaced by loadTrackArt when the track has no art string; read by
     * applyPreferredColors and ToggleAction.
     */
    public ColorScheme artColors;
    public GMDatabase database;
    /**
     * Scheme for details art; loadDetailsArt makes it the same object as artColors when the
     * details art URL is null.
     */
    public ColorScheme secondaryArtColors;
    public RequestManager imageLoader;
    public ThemeManager theme;
    /**
     * Nine lazily created preference holders. Each value is cast to Preference2 and read as a
     * Boolean, and onStart observes every one of them.
     */
    public final SynchronizedLazyImpl playingArtEnabled = CommonUtils.newLazyState(new DefaultPrefsFirst(9));
    public final SynchronizedLazyImpl mainArtEnabled = CommonUtils.newLazyState(new DspDefaultsSupplier(11));
    public final SynchronizedLazyImpl secondaryArtEnabled = CommonUtils.newLazyState(new NowPlayingDefaultsSupplier(11));
    public final SynchronizedLazyImpl widgetArtEnabled = CommonUtils.newLazyState(new DefaultPrefsFirst(8));
    public final SynchronizedLazyImpl palettesEnabled = CommonUtils.newLazyState(new DefaultPrefsSecond(9));
    public final SynchronizedLazyImpl fadeEnabled = CommonUtils.newLazyState(new DefaultPrefsThird(12));
    public final SynchronizedLazyImpl primaryColorEnabled = CommonUtils.newLazyState(new PreferenceSupplier(12));
    public final SynchronizedLazyImpl darkColorEnabled = CommonUtils.newLazyState(new SettingsSupplier(10));
    public final SynchronizedLazyImpl accentColorEnabled = CommonUtils.newLazyState(new UiSettingsSupplier(7));
    /**
     * Built with this presenter so that it reads the theme when filtering; extractPalette adds it
     * to every palette build.
     */
    public final ColorIndexFilter colorFilter = new ColorIndexFilter(this);
    /**
     * Pending details art requests: push adds at the head and pop removes from the head, so the
     * newest request is the one handled first.
     */
    public final ArrayDeque<DetailsArtEvent> trackQueue = new ArrayDeque<>();

    /**
     * Builds a palette for the bitmap asynchronously and hands the resulting scheme to callback
     * through PaletteCallback.
     */
    public static final void extractPalette(NowPlayingPresenter nowPlayingPresenter, Bitmap bitmap, Callback callback) {
        nowPlayingPresenter.getClass();
        Palette.Builder builder = new Palette.Builder(bitmap);
        // Caps the sampled area at (width - 20) * (height - 20). A 500 by 500 bitmap gives 480 *
        // 480 = 230400, so its 250000 pixels are scaled down before quantizing.
        builder.resizeBitmapArea((bitmap.getWidth() - 20) * (bitmap.getHeight() - 20));
        ColorIndexFilter colorIndexFilter = nowPlayingPresenter.colorFilter;
        if (colorIndexFilter != null) {
            builder.addFilter(colorIndexFilter);
        }
        builder.generate(new PaletteCallback(callback, nowPlayingPresenter));
    }

    /**
     * Picks a scheme for each target in the order playing, main, widget, details. Each of the
     * first three uses artColors when its own art preference is on, and otherwise a new fixed
     * scheme from the theme's colorTheme.
     */
    public final void applyPreferredColors() {
        ColorScheme playingScheme;
        if ((Boolean) ((Preference2) this.playingArtEnabled.getValue()).getValue()) {
            playingScheme = this.artColors;
            // getClass() only forces a NullPointerException if artColors is still null, such as
            // before onCreate.
            playingScheme.getClass();
        } else {
            ThemeManager theme1 = this.theme;
            theme1.getClass();
            ThemeColorScheme colorTheme = theme1.colorTheme;
            playingScheme = new FixedColorScheme(colorTheme);
        }
        applyPlayingColors(playingScheme);
        SynchronizedLazyImpl mainArt = this.mainArtEnabled;
        ColorScheme mainScheme;
        if ((Boolean) ((Preference2) mainArt.getValue()).getValue()) {
            mainScheme = this.artColors;
            mainScheme.getClass();
        } else {
            ThemeManager theme1 = this.theme;
            theme1.getClass();
            ThemeColorScheme colorTheme = theme1.colorTheme;
            mainScheme = new FixedColorScheme(colorTheme);
        }
        applyMainColors(mainScheme);
        ColorScheme widgetScheme;
        if ((Boolean) ((Preference2) this.widgetArtEnabled.getValue()).getValue()) {
            widgetScheme = this.artColors;
            widgetScheme.getClass();
        } else {
            ThemeManager theme1 = this.theme;
            theme1.getClass();
            ThemeColorScheme colorTheme = theme1.colorTheme;
            widgetScheme = new FixedColorScheme(colorTheme);
        }
        applyWidgetColors(widgetScheme);
        ColorScheme detailsScheme;
        // Details fall back in two steps: secondaryArtColors when the secondary preference is on,
        // else artColors when the main art preference is on, else the fixed theme scheme. Example:
        // with secondary off and main on, details get artColors.
        if ((Boolean) ((Preference2) this.secondaryArtEnabled.getValue()).getValue()) {
            detailsScheme = this.secondaryArtColors;
            detailsScheme.getClass();
        } else {
            if (!(Boolean) ((Preference2) mainArt.getValue()).getValue()) {
                ThemeManager theme1 = this.theme;
                theme1.getClass();
                ThemeColorScheme colorTheme = theme1.colorTheme;
                detailsScheme = new FixedColorScheme(colorTheme);
            } else {
                detailsScheme = this.artColors;
                detailsScheme.getClass();
            }
        }
        applyDetailsColors(detailsScheme);
    }

    /**
     * Rebuilds the playing colors from the sticky CurrentTrackEvent; if there is no sticky event,
     * or no track in it, nothing happens.
     */
    public final void refreshPlayingColors() {
        AppUtils.logDebug(this, "refreshPlayingColors");
        CurrentTrackEvent c2 = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class);
        Track2 currentTrack = c2 != null ? c2.currentTrack : null;
        if (currentTrack != null) {
            // getLyrics() supplies the art source string that is passed on to loadTrackArt.
            loadTrackArt(currentTrack, currentTrack.getLyrics());
        }
    }

    /**
     * With a non-null art string, loads the art through Glide and passes the bitmap to
     * extractPalette with an ActionDispatcher callback. With null, it resets artColors to the
     * fixed theme scheme and reapplies all four targets at once.
     */
    public final void loadTrackArt(Playable playable, String str) {
        if (str != null) {
            String path = playable.getPath();
            AlbumArtModel trackArtwork = new Artwork(str, path).glideModel();
            RequestManager requestManager = this.imageLoader;
            requestManager.getClass();
            RequestBuilder<Bitmap> request = requestManager.asBitmap().load(trackArtwork);
            // Requests a 500 by 500 bitmap. onLoadCleared has nothing to release because the
            // target keeps no reference to the bitmap after onResourceReady.
            request.into(new CustomTarget<Bitmap>(500, 500) {
                @Override // CustomTarget
                public final void onResourceReady(Bitmap obj, Transition transition) {
                    Bitmap bitmap = obj;
                    NowPlayingPresenter nowPlayingPresenter = NowPlayingPresenter.this;
                    NowPlayingPresenter.extractPalette(nowPlayingPresenter, bitmap, new ActionDispatcher(nowPlayingPresenter, 11));
                }

                @Override // CustomTarget
                public final void onLoadCleared(Drawable drawable) {
                }
            });
            return;
        }
        ThemeManager theme1 = this.theme;
        theme1.getClass();
        ThemeColorScheme colorTheme = theme1.colorTheme;
        this.artColors = new FixedColorScheme(colorTheme);
        applyPreferredColors();
    }

    /**
     * Looks the playable up by id in the database. If found, it reloads the art and posts a sticky
     * CurrentTrackEvent carrying refreshOnly; if not found, it does nothing and the previous
     * sticky event stays in place.
     */
    public final void refreshTrackArt(Playable playable, boolean refreshOnly) {
        GMDatabase database = this.database;
        database.getClass();

        // The lookup runs on the calling thread.
        Track2 lyricsDao = database.getLyricsDao().getTrackById(playable.getId());
        if (lyricsDao != null) {
            AppUtils.logDebug(this, "Current tracks new art = " + lyricsDao.getLyrics());
            loadTrackArt(playable, lyricsDao.getLyrics());
            // Glide loads asynchronously, so subscribers may receive this event before the new
            // colors are applied.
            EventBus.getDefault().postSticky(new CurrentTrackEvent(lyricsDao, refreshOnly));
        }
    }

    /**
     * Same flow as loadTrackArt, but for details art. A non-null URL is loaded as an
     * AlbumArtModel, with the URL as both of its first two arguments, and the palette result goes
     * to a ValueDispatcher; a null URL makes the details scheme share artColors.
     */
    public final void loadDetailsArt(String str) {
        if (str != null) {
            AlbumArtModel artworkUrl = new AlbumArtModel(str, str, false);
            RequestManager requestManager = this.imageLoader;
            requestManager.getClass();
            RequestBuilder<Bitmap> request = requestManager.asBitmap().load(artworkUrl);
            final int i = 500;
            request.into(new CustomTarget<Bitmap>(i, i) {
                @Override // CustomTarget
                public final void onResourceReady(Bitmap obj, Transition transition) {
                    Bitmap bitmap = obj;
                    NowPlayingPresenter nowPlayingPresenter = NowPlayingPresenter.this;
                    NowPlayingPresenter.extractPalette(nowPlayingPresenter, bitmap, new ValueDispatcher(nowPlayingPresenter, 13));
                }

                @Override // CustomTarget
                public final void onLoadCleared(Drawable drawable) {
                }
            });
            return;
        }
        ColorScheme scheme = this.artColors;
        scheme.getClass();
        this.secondaryArtColors = scheme;
        applyPreferredColors();
    }

    /**
     * Each apply method records the scheme's onContainer, container and surface colors in the
     * theme, then writes three Aesthetic colors. The theme fields are set even when a preference
     * chooses a theme mode value for Aesthetic instead.
     */
    public final void applyDetailsColors(ColorScheme scheme) {
        ThemeManager theme1 = this.theme;
        theme1.getClass();
        ThemeColorScheme colorTheme = theme1.colorTheme;

        Aesthetic defaultAesthetic = Aesthetic.DEFAULT;
        Aesthetic aesthetic = Aesthetic.AestheticCompanion.get();
        colorTheme.detailsAccentColorId = scheme.getOnContainer();
        colorTheme.detailsPrimaryColorId = scheme.getContainer();
        colorTheme.detailsPrimaryDarkColorId = scheme.getSurface();
        // When a preference is off, the fallbacks are detailsColorMode for accent, mainColorMode
        // for primary and playingColorMode for primary dark, the same three in all four apply
        // methods.
        Aesthetic.putColor(aesthetic, "detailsColorAccent", ((Boolean) ((Preference2) this.accentColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getOnContainer() : colorTheme.detailsColorMode, null, 12);
        Aesthetic.putColor(aesthetic, "detailsColorPrimary", ((Boolean) ((Preference2) this.primaryColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getContainer() : colorTheme.mainColorMode, null, 12);
        Aesthetic.putColor(aesthetic, "detailsColorPrimaryDark", ((Boolean) ((Preference2) this.darkColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getSurface() : colorTheme.playingColorMode, null, 4);
    }

    /**
     * Main-target version of applyDetailsColors, writing the main theme fields and the mainColor
     * Aesthetic keys.
     */
    public final void applyMainColors(ColorScheme scheme) {
        ThemeManager theme1 = this.theme;
        theme1.getClass();
        ThemeColorScheme colorTheme = theme1.colorTheme;
        Aesthetic defaultAesthetic = Aesthetic.DEFAULT;
        Aesthetic aesthetic = Aesthetic.AestheticCompanion.get();
        colorTheme.mainAccentColorId = scheme.getOnContainer();
        colorTheme.mainPrimaryColorId = scheme.getContainer();
        colorTheme.mainPrimaryDarkColorId = scheme.getSurface();
        Aesthetic.putColor(aesthetic, "mainColorAccent", ((Boolean) ((Preference2) this.accentColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getOnContainer() : colorTheme.detailsColorMode, null, 12);
        Aesthetic.putColor(aesthetic, "mainColorPrimary", ((Boolean) ((Preference2) this.primaryColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getContainer() : colorTheme.mainColorMode, null, 12);
        Aesthetic.putColor(aesthetic, "mainColorPrimaryDark", ((Boolean) ((Preference2) this.darkColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getSurface() : colorTheme.playingColorMode, null, 4);
    }

    /**
     * Initializes everything the other methods dereference; the two schemes start as separate
     * fixed schemes built from the theme's colorTheme.
     */
    @Override // app.playback.LifecycleHost
    public final void onCreate(Context context) {
        GMDatabase instance = GMDatabase.getInstance(context);
        this.database = instance;
        this.imageLoader = Glide.with(context);
        Aesthetic defaultAesthetic = Aesthetic.DEFAULT;
        // Aesthetic is initialized here, before any apply method calls AestheticCompanion.get().
        Aesthetic.AestheticCompanion.init(context);
        ThemeColorScheme colorTheme = (this.theme = ThemeManager.ThemeManagerFactory.getInstance(context)).colorTheme;
        this.artColors = new FixedColorScheme(colorTheme);
        ThemeManager theme1 = this.theme;
        theme1.getClass();
        this.secondaryArtColors = new FixedColorScheme(theme1.colorTheme);
    }

    /**
     * Posts a sticky TrackHolder. A null playable replaces it with one holding null, a playable
     * found by id posts its database track, and an id with no row posts nothing, so the last
     * sticky TrackHolder is kept.
     */
    public final void postCurrentTrack(Playable playable) {
        if (playable == null) {
            EventBus.getDefault().postSticky(new TrackHolder(null));
            return;
        }
        GMDatabase database = this.database;
        database.getClass();
        Track2 lyricsDao = database.getLyricsDao().getTrackById(playable.getId());
        if (lyricsDao != null) {
            EventBus.getDefault().postSticky(new TrackHolder(lyricsDao));
        }
    }

    /**
     * Playing-target version, writing the playing theme fields and the playingColor Aesthetic
     * keys.
     */
    public final void applyPlayingColors(ColorScheme scheme) {
        ThemeManager theme1 = this.theme;
        theme1.getClass();
        ThemeColorScheme colorTheme = theme1.colorTheme;
        Aesthetic defaultAesthetic = Aesthetic.DEFAULT;
        Aesthetic aesthetic = Aesthetic.AestheticCompanion.get();
        colorTheme.playingAccentColorId = scheme.getOnContainer();
        colorTheme.playingPrimaryColorId = scheme.getContainer();
        colorTheme.playingPrimaryDarkColorId = scheme.getSurface();
        Aesthetic.putColor(aesthetic, "playingColorAccent", ((Boolean) ((Preference2) this.accentColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getOnContainer() : colorTheme.detailsColorMode, null, 12);
        Aesthetic.putColor(aesthetic, "playingColorPrimary", ((Boolean) ((Preference2) this.primaryColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getContainer() : colorTheme.mainColorMode, null, 12);
        Aesthetic.putColor(aesthetic, "playingColorPrimaryDark", ((Boolean) ((Preference2) this.darkColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getSurface() : colorTheme.playingColorMode, null, 4);
    }

    /**
     * Widget-target version: the scheme colors go to the theme's playingAccent, playingPrimary and
     * playingPrimaryDark fields, while the Aesthetic keys are the widgetColor ones.
     */
    public final void applyWidgetColors(ColorScheme scheme) {
        ThemeManager theme1 = this.theme;
        theme1.getClass();
        ThemeColorScheme colorTheme = theme1.colorTheme;
        Aesthetic defaultAesthetic = Aesthetic.DEFAULT;
        Aesthetic aesthetic = Aesthetic.AestheticCompanion.get();
        colorTheme.playingAccent = scheme.getOnContainer();
        colorTheme.playingPrimary = scheme.getContainer();
        colorTheme.playingPrimaryDark = scheme.getSurface();
        Aesthetic.putColor(aesthetic, "widgetColorAccent", ((Boolean) ((Preference2) this.accentColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getOnContainer() : colorTheme.detailsColorMode, null, 12);
        Aesthetic.putColor(aesthetic, "widgetColorPrimary", ((Boolean) ((Preference2) this.primaryColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getContainer() : colorTheme.mainColorMode, null, 12);
        Aesthetic.putColor(aesthetic, "widgetColorPrimaryDark", ((Boolean) ((Preference2) this.darkColorEnabled.getValue()).getValue()).booleanValue() ? scheme.getSurface() : colorTheme.playingColorMode, null, 4);
    }

    @Override // app.helpers.LogTagged
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.defaultTag(this);
    }

    /**
     * A theme color change reloads the current track art. Priority 99 delivers this ahead of
     * lower-priority subscribers, and BACKGROUND moves posts made from the main thread onto a
     * background thread.
     */
    @Subscribe(priority = 99, threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(ThemeColorScheme colorTheme) {
        refreshPlayingColors();
    }

    /**
     * When a details art job finishes, drops the head request and, if any remain, loads the art of
     * the new head. Example: requests A then B each load on arrival, the deque is [B, A], and a
     * done event pops B and loads A again.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(DetailsArtDoneEvent detailsArtDoneEvent) {
        ArrayDeque<DetailsArtEvent> arrayDeque = this.trackQueue;
        if (arrayDeque.size() > 0) {
            arrayDeque.pop();
        }
        if (arrayDeque.size() > 0) {
            DetailsArtEvent peek = arrayDeque.peek();
            if (peek != null) {
                loadDetailsArt(peek.getArtUrl());
            } else {
                return;
            }
        }
    }

    /**
     * Each request is recorded at the head and loaded immediately, without waiting for earlier
     * ones to finish.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void onEvent(DetailsArtEvent detailsArtEvent) {
        this.trackQueue.push(detailsArtEvent);
        loadDetailsArt(detailsArtEvent.getArtUrl());
    }

    /**
     * Registers for bus events, then observes each of the nine preferences. A playingArtEnabled
     * change (kind 0) only reapplies the playing colors; every other change (kind 1) reloads the
     * current track art through refreshPlayingColors.
     */
    @Override // app.playback.LifecycleHost
    public final void onStart(Context context) {
        EventSubscriber.EventSubscriberRegistry.register(this);
        ObservableUtils.subscribeWith(LiveDataFlows.observe((Preference2) this.playingArtEnabled.getValue(), this), new ToggleAction(this, 0));
        ObservableUtils.subscribeWith(LiveDataFlows.observe((Preference2) this.mainArtEnabled.getValue(), this), new ToggleAction(this, 1));
        ObservableUtils.subscribeWith(LiveDataFlows.observe((Preference2) this.secondaryArtEnabled.getValue(), this), new ToggleAction(this, 1));
        ObservableUtils.subscribeWith(LiveDataFlows.observe((Preference2) this.widgetArtEnabled.getValue(), this), new ToggleAction(this, 1));
        ObservableUtils.subscribeWith(LiveDataFlows.observe((Preference2) this.palettesEnabled.getValue(), this), new ToggleAction(this, 1));
        ObservableUtils.subscribeWith(LiveDataFlows.observe((Preference2) this.fadeEnabled.getValue(), this), new ToggleAction(this, 1));
        ObservableUtils.subscribeWith(LiveDataFlows.observe((Preference2) this.primaryColorEnabled.getValue(), this), new ToggleAction(this, 1));
        ObservableUtils.subscribeWith(LiveDataFlows.observe((Preference2) this.darkColorEnabled.getValue(), this), new ToggleAction(this, 1));
        ObservableUtils.subscribeWith(LiveDataFlows.observe((Preference2) this.accentColorEnabled.getValue(), this), new ToggleAction(this, 1));
    }

    /**
     * Only the bus registration is undone here, so bus events stop arriving until the next
     * onStart.
     */
    @Override // app.playback.LifecycleHost
    public final void onStop(Context context) {
        EventSubscriber.EventSubscriberRegistry.unregister(this);
    }
}
