package app.core

/** MusicService's licence component: the licence check. */
typealias LicenseComponent = LicenseChecker
