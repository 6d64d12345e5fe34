package le

/** See transition.TransitionSharedElement. */
typealias ContainerItem = transition.TransitionSharedElement

/** See transition.ContainerParams. */
typealias ContainerParams = transition.ContainerParams
