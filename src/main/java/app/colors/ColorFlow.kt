package app.colors

/** A stream of colour values an optional setting is bound to. */
interface ColorFlow
