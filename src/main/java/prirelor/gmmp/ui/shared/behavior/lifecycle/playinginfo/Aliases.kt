package prirelor.gmmp.ui.shared.behavior.lifecycle.playinginfo

/** See rx.FlowBuilder. */
typealias FlowBuilder = rx.FlowBuilder

/** See transition.TransitionSharedElement. */
typealias ContainerItem = transition.TransitionSharedElement
