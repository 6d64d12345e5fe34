package y8

/** See rx.FlowCollector. */
typealias FlowCollector = rx.FlowCollector
