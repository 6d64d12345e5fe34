package app.util.threadlocal

/** An object whose own toString already names it, so no identity hash is appended. */
interface TaggedObject
