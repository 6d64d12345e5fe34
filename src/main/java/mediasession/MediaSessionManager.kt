package mediasession

/** MusicService's media session component: the session callback, which owns the session. */
typealias MediaSessionManager = MediaSessionCallback
