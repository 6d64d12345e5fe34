package events

/** See k9.EventBusSubscriber. */
typealias EventBusSubscriber = k9.EventBusSubscriber
