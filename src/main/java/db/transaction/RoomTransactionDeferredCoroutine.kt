package db.transaction

import db.room.AppDatabase
import db.sqlite.Database

public class RoomTransactionDeferredCoroutine<R>(
    private val block: (Database) -> R,
    private val db: AppDatabase,
    private val inTransaction: Boolean,
    private val readOnly: Boolean
) {
    public suspend fun run(): R {
        // inTransaction is passed to withTransaction, while readOnly and inTransaction are handed
        // on to the nested runner in that order.
        return db.withTransaction(inTransaction) {
            RoomTransactionNestedCoroutine(this.block, this.db, this.readOnly, this.inTransaction).run(this)
        }
    }
}
