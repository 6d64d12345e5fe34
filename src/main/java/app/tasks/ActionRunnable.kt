/*
 * Runs one small job per instance, chosen by kind, with target cast to whatever type that job
 * needs. Kind 1 is a registration refresh. It reads the stored installation entry under a
 * class-wide lock and a cross-process lock. It then registers or refreshes the token as the
 * entry's status needs, saves the result, and reports either an error or the state reached. The
 * other kinds are one-step actions: running a lambda, posting an event, requesting a token,
 * redrawing a fragment, delivering a success, clearing database tables or switching a sheet's
 * mode.
 */
package app.tasks

import com.unity3d.ads.IUnityAdsTokenListener
import androidx.fragment.app.Fragment
import com.unity3d.services.ads.UnityAdsImplementation
import app.support.ErrorLogger as ErrorReporter
import org.greenrobot.eventbus.EventBus
import eventsource.EventHolder
import prirelor.gmmp.data.database.GMDatabase
import androidx.room.util.performBlocking
import app.scanner.ScannerEngine
import installations.InstallationException
import installations.InstallationRegistrar
import installations.ProcessLock
import installstore.InstallationEntry
import installstore.InstallationStore.RegistrationStatus
import java.io.IOException
import outcome.Outcome
import sheets.SheetHost

/**
 * Runs one of several small jobs against [target], picked by [kind].
 */
class ActionRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    override fun run() {
        when(kind) {
            0 -> {
                (target as Runnable).run()
            }

            1 -> {
                val id = target as InstallationRegistrar
                var installationEntry: InstallationEntry
                var updatedInstallationEntry: InstallationEntry? = null
                // The static lock keeps other threads in this process out, while ProcessLock
                // guards the stored entry across processes. Acquire can return null, in which case
                // only the in-process lock applies.
                synchronized(InstallationRegistrar.lock) {
                    val app = id.app
                    app.ensureActive()
                    val remoteConfigCacheManager: ProcessLock? = ProcessLock.acquire(app.context)
                    installationEntry = try {
                        id.store.readEntry()
                    } finally {
                        if (remoteConfigCacheManager != null) {
                            remoteConfigCacheManager.release()
                        }
                    }
                }
                try {
                    // Unregistered or failed entries are registered again; registered entries only
                    // get a new token when theirs has expired, and anything else ends the job with
                    // no save or callback.
                    when {
                        installationEntry.currentStatus() == RegistrationStatus.REGISTER_ERROR || installationEntry.currentStatus() == RegistrationStatus.UNREGISTERED -> {
                            updatedInstallationEntry = id.registerFid(installationEntry)
                        }
                        id.utils.isTokenExpired(installationEntry) -> {
                            updatedInstallationEntry = id.fetchAuthToken(installationEntry)
                        }
                        else -> {
                            return
                        }
                    }
                } catch (e: InstallationException) {
                    // A failed network step is reported and nothing is stored, so the old entry
                    // stays on disk.
                    id.notifyError(e)
                    return
                }

                // The new entry is saved before any listener hears of it, so callbacks see the
                // stored state.
                id.saveEntry(updatedInstallationEntry!!)
                id.onFidChanged(installationEntry, updatedInstallationEntry!!)

                // Only a successfully registered entry updates the cached id.
                if (updatedInstallationEntry!!.currentStatus() == RegistrationStatus.REGISTERED) {
                    id.setCachedFid(updatedInstallationEntry!!.fid)
                }

                if (updatedInstallationEntry!!.currentStatus() == RegistrationStatus.REGISTER_ERROR) {
                    id.notifyError(InstallationException())
                    return
                }

                // These two statuses mean the server no longer knows the id, so callers are told
                // to retry with a fresh one.
                if (updatedInstallationEntry!!.registrationStatus == RegistrationStatus.NOT_GENERATED ||
                    updatedInstallationEntry!!.registrationStatus == RegistrationStatus.ATTEMPT_MIGRATION) {
                    id.notifyError(
                        IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request.")
                    )
                    return
                }

                id.notifyStateReached(updatedInstallationEntry!!)
            }

            2 -> {
                val dynamicLinkData = target as EventHolder
                EventBus.getDefault().post(dynamicLinkData.event)
            }

            3 -> {
                @Suppress("UNCHECKED_CAST")
                val lambda = (target as kotlin.jvm.internal.Ref.ObjectRef<*>).element as (() -> Any?)?
                lambda?.invoke()
            }

            4 -> {
                // The material library's dropdown end-icon delegate (package-private there) synced
                // its icon with the popup here; the app never queues this kind.
            }

            5 -> {
                UnityAdsImplementation.getToken(target as IUnityAdsTokenListener)
            }

            6 -> {
                // A detached fragment is skipped. requireView throws when the fragment has no
                // view, and that failure is reported rather than thrown.
                val fragment = target as Fragment
                try {
                    if (!fragment.isDetached) {
                        fragment.requireView().postInvalidate()
                    }
                } catch (th: Throwable) {
                    ErrorReporter.report("safeRun", th.message, th)
                }
            }

            7 -> {
                // Each run hands the callback a new success outcome.
                val instanceId = Outcome.Success()
                val task = target as Outcome.Callback
                task.onSuccess(instanceId)
            }

            8 -> {
                val instanceId = target as GMDatabase
                // Orphans are deleted inside a write transaction. The DAO calls that follow run
                // outside it, in the order shown.
                performBlocking(instanceId, false, true) { connection -> ScannerEngine.deleteOrphans(connection) }
                instanceId.albumDao().count()
                instanceId.getMetadataDao().closeStore()
                instanceId.genreDao().deleteAllTracks()
                instanceId.artistDao().clearArtists()
                instanceId.getMetadataDao().clearAll()
            }
            else -> {
                (target as SheetHost).getSheet().setMode(1)
            }
        }
    }
}
