package y8

/** See rx.FlowBuilder. */
typealias FlowBuilder = rx.FlowBuilder
