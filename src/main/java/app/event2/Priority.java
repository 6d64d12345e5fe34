package app.event2;

/** How urgently an event is to be sent: DEFAULT, VERY_LOW (may wait for an idle device) or HIGHEST. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
