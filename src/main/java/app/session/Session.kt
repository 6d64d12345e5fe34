package app.session

/**
 * A play session: the position it is at, -1 when it points at nothing.
 */
class Session {
    @JvmField
    var index: Int = -1
}
