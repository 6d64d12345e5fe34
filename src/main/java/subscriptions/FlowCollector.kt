package subscriptions

/** See rx.FlowCollector. */
typealias FlowCollector = rx.FlowCollector
