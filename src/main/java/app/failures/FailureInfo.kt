package app.failures

/** What is known of a failure that a reporter is handed (nothing more is read from it). */
open class FailureInfo
