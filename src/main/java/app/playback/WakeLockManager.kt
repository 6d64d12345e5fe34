/*
 * Holds two wake locks for the music service, neither reference counted: a fixed partial CPU lock
 * and a second lock whose level follows the keep-awake preference. acquire and release act on both
 * locks and check isHeld first, so repeated calls do nothing. The init block builds the second
 * lock, and a subscription rebuilds it on the computation scheduler when the preference later
 * changes. acquire, release and the swap in createWakeLock all synchronize on this instance, so
 * they cannot interleave.
 */
package app.playback

import android.content.Context
import android.os.Build
import android.os.PowerManager
import io.reactivex.rxjava3.schedulers.Schedulers
import optional.Preference2
import preferences.PlayerPreferences
import app.actions.ResourceUtils

class WakeLockManager(context: Context) {

    // Mutable Values
    internal var wakeLock: PowerManager.WakeLock? = null

    // Preferences
    private val screenWake: Preference2<Boolean> by lazy { PlayerPreferences.screenWake() }

    private val keepAwake: Preference2<Boolean> by lazy { PlayerPreferences.keepAwake() }

    /**
     * Uses the typed getSystemService on API M and later and a cast by service name below that;
     * either way, one partial lock is made for the lifetime of this instance.
     */
    private val cpuWakeLock = (if (ResourceUtils.isAtLeastSdk(Build.VERSION_CODES.M)) {
        context.getSystemService(PowerManager::class.java)
    } else {
        context.getSystemService(Context.POWER_SERVICE) as PowerManager
    }).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "player:MusicServiceCpuWake").apply {
        // Because the lock is not reference counted, a single release frees it no matter how many
        // acquires came before.
        setReferenceCounted(false)
    }

//----------------------------------------------------------------------------------------------------------------------------

    init {
        // Runs after cpuWakeLock is built and before wakeSubscription is created, so wakeLock is
        // non-null by the time the subscription or acquire can use it.
        createWakeLock(context)
    }

    /** Our subscription to rebuild the [wakeLock] when the keep-awake preference changes. */
    val wakeSubscription = keepAwake.asObservable()
            .subscribeOn(Schedulers.computation())
            .skip(1)
            .subscribe { createWakeLock(context) }

//----------------------------------------------------------------------------------------------------------------------------

    fun acquire() {
        synchronized(this) {
            if (wakeLock!!.isHeld == false) {
                wakeLock!!.acquire()
            }

            if (cpuWakeLock.isHeld == false) {
                cpuWakeLock.acquire()
            }
        }
    }

    internal fun createWakeLock(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

        // When keep-awake is true the lock keeps the screen bright, otherwise it keeps only the
        // CPU awake; ON_AFTER_RELEASE is added in both cases.
        val lockLevel =
                if (keepAwake.value as Boolean)
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                else
                    PowerManager.PARTIAL_WAKE_LOCK

        val newLock = powerManager.newWakeLock(
                lockLevel or PowerManager.ON_AFTER_RELEASE,
                "player:MusicServiceWake"
        ).apply { setReferenceCounted(false) }

        synchronized(this) {
            val oldLock = wakeLock
            // If the old lock is held, the new one is acquired before the old one is released, so
            // the swap leaves no gap without a lock; an old lock that is not held is simply
            // replaced.
            if (oldLock?.isHeld == true) {
                newLock.acquire()
                oldLock.release()
            }
            wakeLock = newLock
        }
    }

    fun release() {
        synchronized(this) {
            if (wakeLock!!.isHeld) {
                wakeLock!!.release()
            }

            if (cpuWakeLock.isHeld) {
                cpuWakeLock.release()
            }
        }
    }
}
