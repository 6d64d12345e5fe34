package app.changelog

import app.functions.MapFunction
import io.reactivex.rxjava3.functions.Predicate
import app.handlers.FallbackHandler
import app.handlers.PrimaryHandler
import app.handlers.SecondaryHandler
import app.helpers.NameComparator
import app.library.dao.GenreDao
import app.listeners.Listener
import app.media.Artist
import app.media.MediaEntry
import app.state.ClosedState
import app.state.IdleState
import app.state.LoadState
import app.state.PendingState
import app.state.ProgressState
import prirelor.gmmp.data.database.GMDatabase
import kotlinx.coroutines.flow.MutableStateFlow
import optional.Optional
import optional.SelectionFilter
import query.QueryBuilder
import query.QueryParams
import kotlin.reflect.KProperty

/**
 * One class serves several roles, and the type of delegate depends on the constructor used. Each
 * method casts delegate to the type it expects, so calling a method meant for another role fails
 * with a cast exception.
 */
class SongFilter : MapFunction, Grouping<MediaEntry, String>, Predicate {
    @JvmField
    var delegate: Any? = null

    /**
     * Kind 6 holds a state flow starting at IdleState. Kind 7 holds listeners in insertion order.
     * Any other kind holds a set seeded with the three handlers.
     */
    constructor(kind: Int) {
        when (kind) {
            6 -> delegate = MutableStateFlow<LoadState>(IdleState)
            7 -> delegate = LinkedHashSet<Listener>()
            else -> {
                val set = HashSet<Any>()
                delegate = set
                set.add(PrimaryHandler())
                set.add(SecondaryHandler())
                set.add(FallbackHandler())
            }
        }
    }

    constructor(delegate: Any?) {
        this.delegate = delegate
    }

    /**
     * Leaves delegate null, so every method that casts it will fail.
     */
    constructor()

    override fun keyOf(element: MediaEntry): String = ""

    override fun apply(o: Any?): Any {
        val params = o as QueryParams
        val dao: GenreDao = (delegate as GMDatabase).genreDao()
        val list: List<Artist> = dao.getArtists(QueryBuilder.build(params))
        return list.sortedWith(NameComparator())
    }

    @Suppress("UNCHECKED_CAST")
    override fun sourceIterator(): Iterator<MediaEntry> = (delegate as ArrayList<MediaEntry>).iterator()

    /**
     * Synchronized because the LinkedHashSet is not thread-safe.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun removeListener(listener: Listener) {
        (delegate as LinkedHashSet<Listener>).remove(listener)
    }

    fun currentState(): LoadState = (delegate as MutableStateFlow<*>).value as LoadState

    fun nameOf(property: KProperty<*>): String = ""

    /**
     * Replaces the current state unless it is closed or a progress state at least as far along.
     */
    @Suppress("UNCHECKED_CAST")
    fun updateState(newState: LoadState) {
        // If another thread changes the value between the read and compareAndSet, the loop
        // retries, so no update is lost. ClosedState is final. A progress state is replaced only
        // by a higher order: from order 3, a new order 4 wins, while 2 or 3 keeps the current
        // state.
        do {
            val flow = delegate as MutableStateFlow<LoadState>
            val current = flow.value
            val next = when {
                current is PendingState || current == IdleState -> newState
                current is ProgressState -> if (newState.order > current.order) newState else current
                current is ClosedState -> current
                else -> throw NoWhenBranchMatchedException()
            }
        } while (!flow.compareAndSet(current, next))
    }

    override fun test(o: Any?): Boolean {
        val optional = o as Optional
        val selection = (delegate as SelectionFilter).selection
        val value = optional.value
        // An entry with a null value always passes.
        return value == selection.selectedValue || value == null
    }

    companion object {
        @JvmField
        var instance: SongFilter? = null
    }

}
