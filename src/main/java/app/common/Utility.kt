package app.common

/** Marks a holder of static helper functions (the helpers live in its companion). */
interface Utility
