package app.writer

/** What a write happens in; an encoder receives it with the target it writes to. */
interface WriteContext
