/*
 * Holds the gesture and media-button settings of a now-playing screen and turns them into actions.
 * GestureHelper copies the six integer swipe, long-press and double-tap preferences into the
 * controller's GestureActionState and maps each stored value to a MediaAction. It then adds a
 * fixed single-tap action that opens the now-playing page and stores the result as the definition
 * map. When a key is given, the binder's recognizer is cleared and re-registered. setupGestures
 * fills the info lines and the three mini-player button definitions, while observeGestures
 * subscribes to the info-text preference for a lifecycle.
 */
package app.player3;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

import prirelor.gmmp.R;
import text.StringUtils;
import app.format.Strings;
import app.nav.screens.NowPlayingPage;
import app.helpers.ObservableUtils;
import app.helpers.LiveDataFlows;
import app.compat.MiscUtils;
import app.functions.ActionCallback;
import app.util6.Pair2;
import kotlin.Unit;
import app.collections.ArrayUtils;
import collections.MapBuilder;
import app.compat.MiscUtilsKt;
import app.dispatch4.StateDispatcher;
import app.gesture.GestureActionState;
import app.gesture.GestureBinder;
import app.gesture.GestureDefinitionProvider;
import app.input.EmptyListener;
import app.action.MediaAction;
import app.action.ThemeAction;
import app.action.WrappedEventAction;
import app.widgets.ListItem;
import app.media.controls.ButtonStateProvider;
import app.media.controls.MediaButtonDefinition;
import app.media.controls.MediaButtonState;
import app.dispatch3.MediaHelpers;
import app.playinginfo.PlayingInfoProvider;
import app.palette.model.ThemeColorScheme;

import com.frybits.rx.preferences.rx3.Rx3Preference;

public interface GestureController extends PlayingInfoProvider, ButtonStateProvider,
    GestureDefinitionProvider {

  Rx3Preference<Integer> getSwipeLeftSetting();

  Rx3Preference<Integer> getSwipeRightSetting();

  Rx3Preference<Integer> getSwipeDownSetting();

  Rx3Preference<Integer> getSwipeUpSetting();

  Rx3Preference<Integer> getLongPressSetting();

  Rx3Preference<Integer> getTapDoubleSetting();

  Rx3Preference<String> getInfoTextSetting();

  void applyGestures(Context context, ContextProvider provider,
      GestureBinder binder);

  final class GestureHelper {

    /** applyGesturesFull without a gesture key or offset. */
    public static void applyGesturesFull(GestureController controller,
        Context context, ContextProvider provider, app.list.ListItem binder) {
      // The ListItem is cast to GestureBinder, so the object passed must implement both. With no
      // key or value, all six stored preferences are reloaded.
      applyGesturesFull(controller, context, provider, (GestureBinder) binder, null, null);
    }

    /**
     * With prefix and orientation both set, only that gesture key is updated, and the map is
     * rebuilt only if setInt returns true. Otherwise every preference is copied in. Nothing
     * happens when provider is null.
     */
    public static void applyGesturesFull(GestureController controller,
        Context context, ContextProvider provider,
        GestureBinder binder, String prefix, Integer orientation) {
      GestureActionState definition = controller.getDefinition();
      if (provider != null) {
        boolean orientationValid;
        if (prefix != null && orientation != null) {
          orientationValid = definition.setInt(orientation, prefix);
        } else {
          // Each preference value is read as a Number and unboxed, so every preference must hold a
          // non-null value here.
          definition.setInt(((Number) controller.getSwipeLeftSetting().getValue()).intValue(), "swipe_left_1");
          definition.setInt(((Number) controller.getSwipeRightSetting().getValue()).intValue(), "swipe_right_1");
          definition.setInt(((Number) controller.getSwipeDownSetting().getValue()).intValue(), "swipe_down_1");
          definition.setInt(((Number) controller.getSwipeUpSetting().getValue()).intValue(), "swipe_up_1");
          definition.setInt(((Number) controller.getLongPressSetting().getValue()).intValue(),
              "long_press_1");
          definition.setInt(((Number) controller.getTapDoubleSetting().getValue()).intValue(),
              "tap_double_1");
          orientationValid = true;
        }

        // All six keyed gestures are rebuilt from the definition, not only the one just changed,
        // so the map reflects every stored value.
        if (orientationValid) {
          MediaAction swipeLeft = MiscUtilsKt.createImageTransformation(context,
              definition.getInt("swipe_left_1"), provider);
          Pair2 swipeLeftPair = new Pair2<>("swipe_left_1", swipeLeft);
          MediaAction swipeRight = MiscUtilsKt.createImageTransformation(context,
              definition.getInt("swipe_right_1"), provider);
          Pair2 swipeRightPair = new Pair2<>("swipe_right_1", swipeRight);
          MediaAction swipeDown = MiscUtilsKt.createImageTransformation(context,
              definition.getInt("swipe_down_1"), provider);
          Pair2 swipeDownPair = new Pair2<>("swipe_down_1", swipeDown);
          MediaAction swipeUp = MiscUtilsKt.createImageTransformation(context,
              definition.getInt("swipe_up_1"), provider);
          Pair2 swipeUpPair = new Pair2<>("swipe_up_1", swipeUp);
          MediaAction longPress = MiscUtilsKt.createImageTransformation(context,
              definition.getInt("long_press_1"), provider);
          Pair2 longPressPair = new Pair2<>("long_press_1", longPress);
          MediaAction tapDouble = MiscUtilsKt.createImageTransformation(context,
              definition.getInt("tap_double_1"), provider);
          Pair2 tapDoublePair = new Pair2<>("tap_double_1", tapDouble);
          // Single tap has no preference and is fixed to opening the now-playing page.
          WrappedEventAction tapSingle = new WrappedEventAction(new NowPlayingPage());
          Iterable actions = ArrayUtils.toIterable(new Pair2[]{swipeLeftPair, swipeRightPair,
              swipeDownPair, swipeUpPair, longPressPair, tapDoublePair,
              new Pair2<>("tap_single_1", tapSingle)});
          ArrayList destination = new ArrayList<>();

          // Gestures bound to no action are left out
          for (Object item : actions) {
            // For example, if the stored swipe-up value maps to an EmptyListener, the map gets no
            // swipe_up_1 entry and the recognizer gets no swipe-up action.
            if (!(((Pair2) item).second instanceof EmptyListener)) {
              destination.add(item);
            }
          }

          definition.setDefinitions(MapBuilder.toMap(destination));
          // Only a single-gesture update with a binder re-registers here; the full reload leaves
          // registration to its caller.
          if (prefix != null && binder != null) {
            MiscUtils.logDebug(binder, "Gesture definitions changed");
            binder.getRecognizer().clearGestures();
            binder.registerActions();
          }
        }
      }

    }

    public static void applyGesturesDefault(GestureController controller,
        Context context, ContextProvider provider,
        GestureBinder binder, int flags) {
      // When flags has the 4 bit set, applyGestures gets a null binder instead of the given one.
      controller.applyGestures(context, provider, (flags & 4) != 0 ? null : binder);
    }

    public static void setupGestures(GestureController controller,
        ThemeColorScheme colorScheme) {
      // The info lines are refreshed from the current text preference before the buttons are
      // defined; whether they changed is ignored.
      updateGestureSet(controller, controller.getInfoTextSetting().getValue());
      MediaButtonState config = controller.getConfig();
      Integer firstId = R.id.media_button_play_pause;
      // The map holds three entries, keyed by the view ids of play/pause and of the first and
      // third mini-player buttons.
      MediaButtonDefinition firstButton = new MediaButtonDefinition(-1, R.drawable.ic_pause_to_play,
          MediaHelpers.getCommandLabel(9), new ThemeAction(3), 1, 128);
      Pair2 firstPair = new Pair2<>(firstId, firstButton);
      Integer secondId = R.id.miniPlayerButton1;
      MediaButtonDefinition secondButton = new MediaButtonDefinition(0, R.drawable.ic_skip_previous,
          MediaHelpers.getCommandLabel(1), 0, new ThemeAction(5), null, 1, 8);
      Pair2 secondPair = new Pair2<>(secondId, secondButton);
      Integer thirdId = R.id.miniPlayerButton3;
      MediaButtonDefinition thirdButton = new MediaButtonDefinition(1, R.drawable.ic_skip_next,
          MediaHelpers.getCommandLabel(0), 0, new ThemeAction(4), null, 1, 8);
      config.setDefinitions(MapBuilder.mapOf(firstPair, secondPair, new Pair2<>(thirdId, thirdButton)));
    }

    public static void observeGestures(GestureController controller,
        LifecycleOwner lifecycle, kotlin.jvm.functions.Function0<?> setLoading) {
      // The info-text preference is bound to the lifecycle through LiveDataFlows.bindTo. A
      // StateDispatcher receives each value together with setLoading, which is cast to a
      // Unit-returning function.
      ObservableUtils.subscribeWith(
          LiveDataFlows.bindTo(controller.getInfoTextSetting(), lifecycle),
          new StateDispatcher(controller, (kotlin.jvm.functions.Function0<kotlin.Unit>) setLoading));
    }

    /**
     * Builds the lines from a non-empty template, or else falls back to two default lines: one at
     * size 16, then a secondary-colored one at size 12. They are stored only when they differ from
     * the current lines, and the result says whether they did.
     */
    public static boolean updateGestureSet(GestureController controller,
        String textTemplate) {
      ListItem newInfo;
      if (!StringUtils.isNullOrEmpty(textTemplate)) {
        newInfo = new ListItem(10);
        newInfo.applyFormat(textTemplate, false);
      } else {
        newInfo = Strings.newTextItem(0,
            "<align=left><typeface=sans-serif><size=16>%tr%",
            "<align=left><typeface=sans-serif><size=12><color=secondary>%ar%");
      }

      if (!newInfo.equals(controller.getInfo().getPlayingInfoMetadataLines())) {
        controller.getInfo().setPlayingInfoMetadataLines(newInfo);
        return true;
      } else {
        return false;
      }
    }
  }
}
