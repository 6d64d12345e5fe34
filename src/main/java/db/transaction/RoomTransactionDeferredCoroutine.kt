/*
 * Holds a block until run is called, then executes it through withTransaction with inTransaction
 * as that call's flag, handing block, db, readOnly and inTransaction on to
 * RoomTransactionNestedCoroutine.
 */
package db.transaction

import androidx.sqlite.SQLiteConnection
import androidx.room.RoomDatabase

public class RoomTransactionDeferredCoroutine<R>(
    private val block: (SQLiteConnection) -> R,
    private val db: RoomDatabase,
    private val inTransaction: Boolean,
    private val readOnly: Boolean
) {
    public suspend fun run(): R {
        return db.withTransaction(inTransaction) {
            RoomTransactionNestedCoroutine(this.block, this.db, this.readOnly, this.inTransaction).run(this)
        }
    }
}
