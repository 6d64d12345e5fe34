package prirelor.gmmp.playback.service

/**
 * MusicService's broadcast component: the command-broadcast module, which while the service runs
 * turns prirelor.gmmp.command.* broadcasts into service commands.
 */
typealias BroadcastComponent = app.broadcast.MediaCommandModule
