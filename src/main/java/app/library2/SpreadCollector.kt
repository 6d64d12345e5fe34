/*
 * Stores one value whose type depends on the constructor. The size constructor makes a list that
 * addSpread fills. The GMDatabase constructor makes apply work: it fetches songs for the params
 * and sorts them. The other constructors store a class reference, a WorkDatabase or a prefixed
 * string, none of which this class reads back.
 */
package app.library2

import io.reactivex.rxjava3.functions.Function
import androidx.work.impl.WorkDatabase
import app.core.LicenseChecker
import prirelor.gmmp.data.database.GMDatabase
import app.helpers.MultiFieldComparator
import query.QueryParams

class SpreadCollector : Function<Any, Any> {
    @JvmField
    val collection: Any?

    constructor() {
        collection = LicenseChecker::class
    }

    constructor(size: Int) {
        collection = ArrayList<Any?>(size)
    }

    constructor(db: WorkDatabase) {
        collection = db
    }

    constructor(db: GMDatabase) {
        collection = db
    }

    constructor(suffix: String) {
        collection = "UnityScar$suffix"
    }

    /**
     * Null is ignored. Arrays are added after growing capacity once, and an empty array adds
     * nothing. Collection is tested before Iterable so collections take the bulk addAll path.
     * Other iterables and bare iterators are drained one element at a time, which consumes the
     * iterator. Any other type throws.
     */
    fun addSpread(spreadArgument: Any?) {
        if (spreadArgument != null) {
            val list = this.collection as ArrayList<Any?>
            if (spreadArgument is Array<*>) {
                if (spreadArgument.isNotEmpty()) {
                    list.ensureCapacity(list.size + spreadArgument.size)
                    list.addAll(spreadArgument)
                }
                return
            }
            if (spreadArgument is Collection<*>) {
                list.addAll(spreadArgument)
                return
            } else if (spreadArgument is Iterable<*>) {
                val iterator = spreadArgument.iterator()
                while (iterator.hasNext()) {
                    list.add(iterator.next())
                }
            } else if (spreadArgument is Iterator<*>) {
                while (spreadArgument.hasNext()) {
                    list.add(spreadArgument.next())
                }
            } else {
                throw UnsupportedOperationException("Don't know how to spread " + spreadArgument.javaClass)
            }
        }
    }

    /**
     * Works only on an instance made with the GMDatabase constructor.
     */
    override fun apply(input: Any): Any {
        val params = input as QueryParams
        return (collection as GMDatabase).getGenreDao().getSongs(params)
            .sortedWith(MultiFieldComparator(0))
    }
}
