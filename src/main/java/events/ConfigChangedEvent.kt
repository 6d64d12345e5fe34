package events

/** Posted when the now-playing display profile in use was dropped and must be made again. */
class ConfigChangedEvent
