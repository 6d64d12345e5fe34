package app.core

/**
 * MusicService's signature guard: the licence component. When the service learns of an invalid
 * app signature (LicenseEvent code 11) it stops playback and disables the guard, which records the
 * modification for good (every later start posts the event again).
 */
typealias SignatureGuard = LicenseChecker
