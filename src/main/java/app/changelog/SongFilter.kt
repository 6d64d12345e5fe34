package app.changelog

import io.reactivex.rxjava3.functions.Function as MapFunction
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
 * One class serves several roles, and the type of source depends on the constructor used. Each
 * method casts source to the type it expects, so calling a method meant for another role fails
 * with a cast exception.
 */
open class SongFilter : MapFunction<Any, Any>, Grouping<MediaEntry, String>, Predicate<Any> {
    @JvmField
    var source: Any? = null

    /**
     * Kind 6 holds a state flow starting at IdleState. Kind 7 holds listeners in insertion order.
     * Any other kind holds a set seeded with the three handlers.
     */
    constructor(kind: Int) {
        when (kind) {
            6 -> source = MutableStateFlow<LoadState>(IdleState)
            7 -> source = LinkedHashSet<Listener>()
            else -> {
                val set = HashSet<Any>()
                source = set
                set.add(PrimaryHandler())
                set.add(SecondaryHandler())
                set.add(FallbackHandler())
            }
        }
    }

    constructor(source: Any?) {
        this.source = source
    }

    /**
     * Leaves source null, so every method that casts it will fail.
     */
    constructor()

    override fun keyOf(element: MediaEntry): String = ""

    override fun apply(o: Any): Any {
        val params = o as QueryParams
        val dao: GenreDao = (source as GMDatabase).genreDao()
        val list: List<Artist> = dao.getGenres(QueryBuilder.genresQuery(params))
        return list.sortedWith(NameComparator<Artist>())
    }

    @Suppress("UNCHECKED_CAST")
    override fun sourceIterator(): Iterator<MediaEntry> = (source as ArrayList<MediaEntry>).iterator()

    /**
     * Synchronized because the LinkedHashSet is not thread-safe.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun removeListener(listener: Listener) {
        (source as LinkedHashSet<Listener>).remove(listener)
    }

    fun currentState(): LoadState = (source as MutableStateFlow<*>).value as LoadState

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
            val flow = source as MutableStateFlow<LoadState>
            val current = flow.value
            val next = when {
                current is PendingState || current == IdleState -> newState
                current is ProgressState -> if (newState.order > current.order) newState else current
                current is ClosedState -> current
                else -> throw NoWhenBranchMatchedException()
            }
        } while (!flow.compareAndSet(current, next))
    }

    override fun test(o: Any): Boolean {
        val optional = o as Optional<*>
        val selection = (source as SelectionFilter).selection
        val value = optional.value
        // An entry with a null value always passes.
        return value == selection.selectedValue || value == null
    }

    companion object {
        @JvmField
        var instance: SongFilter? = null
    }

}
