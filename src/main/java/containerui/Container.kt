package containerui

/** See zc.ContainerState. */
typealias ContainerState = zc.ContainerState

/** The view of a container presenter: a zc.ContainerFragment. */
typealias ContainerView = zc.ContainerFragment
