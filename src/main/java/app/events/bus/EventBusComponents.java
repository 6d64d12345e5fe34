package app.events.bus;

import java.lang.reflect.Constructor;

import org.greenrobot.eventbus.android.AndroidComponentsImpl;

import org.jetbrains.annotations.NotNull;

public abstract class EventBusComponents {

  public static final EventBusComponents instance;

  @NotNull
  public final B2.f_2 config;

  @NotNull
  public final Ba.a_2 executor;

  public EventBusComponents(@NotNull B2.f_2 config, @NotNull Ba.a_2 executor) {
    this.config = config;
    this.executor = executor;
  }

  static {
    EventBusComponents x = null;
    // The instance is built only when this check passes.
    if (E5.e_2.h()) {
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
