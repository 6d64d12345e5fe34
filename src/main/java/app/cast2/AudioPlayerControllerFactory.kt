/*
 * Builds AudioPlayerController instances for MediaCallFactory callers and passes the preferences,
 * manager and executor on unchanged.
 */
package app.cast2

import java.util.concurrent.ExecutorService

import kotlin.reflect.KClass

class AudioPlayerControllerFactory : MediaCallFactory {

    val controllerClass: KClass<*> = AudioPlayerController::class

    override fun create(preferences: CastPlayer2, service: PlaybackManager, executor: ExecutorService): AudioPlayerController {
        return AudioPlayerController(preferences, service, executor)
    }
}
