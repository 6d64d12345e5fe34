package ie

/** Something with extra logging while the debug setting is on. */
interface Debuggable {
    var debugEnabled: Boolean
}
