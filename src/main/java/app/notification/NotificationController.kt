package app.notification

/** The service's name for the playback notification's controller. */
typealias NotificationController = MusicNotificationController
