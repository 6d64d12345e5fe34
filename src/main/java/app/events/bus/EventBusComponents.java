/*
 * Holds one process-wide pair of an EventBus Logger and a MainThreadSupport, chosen once when the
 * class loads: on Android it is an AndroidComponentsImpl built by reflection, and otherwise
 * instance stays null.
 */
package app.events.bus;

import java.lang.reflect.Constructor;

import org.greenrobot.eventbus.android.AndroidComponentsImpl;

import org.jetbrains.annotations.NotNull;

public abstract class EventBusComponents {

  public static final EventBusComponents instance;

  @NotNull
  public final org.greenrobot.eventbus.Logger config;

  @NotNull
  public final org.greenrobot.eventbus.MainThreadSupport executor;

  public EventBusComponents(@NotNull org.greenrobot.eventbus.Logger config, @NotNull org.greenrobot.eventbus.MainThreadSupport executor) {
    this.config = config;
    this.executor = executor;
  }

  static {
    EventBusComponents x = null;
    if (org.greenrobot.eventbus.android.AndroidDependenciesDetector.isAndroidSDKAvailable()) {
      // Any failure while constructing or casting, including a ClassCastException, is caught and
      // leaves instance null rather than failing class initialization.
      try {
        Constructor ctor = AndroidComponentsImpl.class.getConstructor();
        Object events = AndroidComponentsImpl.class.cast(ctor.newInstance());
        x = (EventBusComponents)events;
      } catch (Throwable e) {
        x = null;
      }
    }
    instance = x;
  }
}
