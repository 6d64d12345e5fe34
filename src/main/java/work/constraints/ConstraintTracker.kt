/*
 * Decides whether a work spec may run, and streams its constraint state, from one fixed list of
 * controllers built from the config. That list holds charging, battery, storage, four network
 * controllers that share one network tracker, and on Android P and later one built on
 * ConnectivityManager. isConstrained asks every controller at once and logs the ones that block.
 * observeConstraints keeps only the controllers relevant to the spec, combines their state flows,
 * and passes on only changes of the combined state.
 */
package work.constraints

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import app.network.TrackerConfig
import app.state.BatteryNotLowController
import app.state.ChargingController
import app.state.ConstraintController2
import app.state.NetworkConnectedController
import app.state.NetworkMeteredController
import app.state.NetworkNotRoamingController
import app.state.NetworkUnmeteredController
import app.state.StorageNotLowController
import app.work.Logger2
import app.work.model.WorkSpec
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged

class ConstraintTracker(config: TrackerConfig) {
    private val constraintControllers: List<ConstraintController2>

    init {
        val charging = ChargingController(config.chargingTracker)
        val batteryControllersNotLow = BatteryNotLowController(config.batteryNotLowTracker)
        val storageNotLow = StorageNotLowController(config.storageNotLowTracker)
        val networkConnected = NetworkConnectedController(config.networkTracker)
        val networkUnmetered = NetworkUnmeteredController(config.networkTracker)
        val networkNotRoaming = NetworkNotRoamingController(config.networkTracker)
        val networkMetered = NetworkMeteredController(config.networkTracker)
        // Below API 28 this is null, and listOfNotNull drops it, leaving seven controllers instead
        // of eight.
        val networkRequest: NetworkCallbackController? =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val connectivityManager = config.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                NetworkCallbackController(connectivityManager)
            } else {
                null
            }
        constraintControllers = listOfNotNull(
            charging,
            batteryControllersNotLow,
            storageNotLow,
            networkConnected,
            networkUnmetered,
            networkNotRoaming,
            networkMetered,
            networkRequest
        )
    }

    /*
     * Returns false if any of the controllers reports the work as constrained.
     */
    fun isConstrained(workSpec: WorkSpec): Boolean {
        // Every controller is asked rather than stopping at the first block, so the log names all
        // of them.
        val constrainedControllers = constraintControllers.filter { it.isConstrained(workSpec) }
        if (constrainedControllers.isNotEmpty()) {
            Logger2.get().log(
                ConstraintLogTag.TAG,
                "Work ${workSpec.id} constrained by ${constrainedControllers.joinToString(
                    transform = SimpleNameSelector.SIMPLE_NAME_SELECTOR
                )}"
            )
        }
        // True therefore means no controller blocks the work.
        return constrainedControllers.isEmpty()
    }

    /**
     * Supplied as joinToString's transform so the log lists class simple names, e.g.
     * "ChargingController, StorageNotLowController". One shared instance serves every call.
     */
    class SimpleNameSelector : (ConstraintController2) -> CharSequence {
        override fun invoke(controller: ConstraintController2): CharSequence {
            return controller.javaClass.simpleName
        }

        companion object {
            val SIMPLE_NAME_SELECTOR = SimpleNameSelector()
        }
    }

    /*
     * This method returns a Flow that combines the states of the applicable
     * constraint controllers into a single 'Unconstrained' or 'Constrained'
     * state.
     */
    fun observeConstraints(workSpec: WorkSpec): Flow<ConstraintState> {
        // Only controllers that report a constraint for this spec contribute a flow. Each tracks
        // the spec's constraints object.
        return ConstraintFlow(constraintControllers.filter { it.hasConstraint(workSpec) }.map {
            it.track(workSpec.constraints)
        }.toTypedArray()).distinctUntilChanged()
    }

    /**
     * combineTransform waits until every flow has emitted once. After that, any single flow's new
     * value re-evaluates the whole set.
     */
    internal class ConstraintFlow(
        private val flows: Array<Flow<ConstraintState>>,
    ) : Flow<ConstraintState> {
        override suspend fun collect(collector: FlowCollector<ConstraintState>) {
            combineTransform<ConstraintState, ConstraintState>(*flows) { array ->
                ConstraintCombiner(this, array).emitCombined()
            }.collect(collector)
        }

        private class ConstraintCombiner(
            private val collector: FlowCollector<ConstraintState>,
            private val arrays: Array<ConstraintState>,
        ) {
            suspend fun emitCombined() {
                // The first non-Unconstrained state wins, in controller-list order. Example:
                // [Unconstrained, X, Y] emits X, and all Unconstrained emits Unconstrained.
                val state = arrays.firstOrNull {
                    it != ConstraintState.Unconstrained
                } ?: ConstraintState.Unconstrained
                collector.emit(state)
            }
        }
    }
}
