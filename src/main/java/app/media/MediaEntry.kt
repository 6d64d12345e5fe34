package app.media

/** An entry SongFilter groups (the grouping key is not used: every entry falls under ""). */
interface MediaEntry
