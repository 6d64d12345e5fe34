/*
 * Runs a block on a Room connection inside withTransaction, opening an explicit SQL transaction
 * only when the caller asks for one and none is running yet. run makes that decision once, before
 * entering withTransaction. TransactionBlock then either passes the unwrapped connection straight
 * to the block or wraps it in connection.transaction, with a mode chosen from readOnly.
 * TransactionQueryBlock unwraps the inner connection for the block.
 */
package db.transaction

import db.connection.ConnectionWrapper
import db.room.QueryConnection
import db.room.TransactionConnection
import androidx.sqlite.SQLiteConnection
import androidx.room.RoomDatabase

public object RoomTransactionCoroutine {
    public suspend fun <R> run(
        db: RoomDatabase,
        inTransaction: Boolean,
        readOnly: Boolean,
        block: (SQLiteConnection) -> R,
    ): R {
        // Example: an open database already in a transaction gives false even when inTransaction
        // is true, so the block joins the surrounding transaction; a closed database, or one with
        // none, yields inTransaction.
        val shouldCreateNewTransaction = (!db.isOpen || !db.inTransaction()) && inTransaction
        return db.withTransaction(readOnly) {
            TransactionBlock(block, db, shouldCreateNewTransaction, readOnly).run(this)
        }
    }

    private class TransactionBlock<R>(
        private val block: (SQLiteConnection) -> R,
        private val db: RoomDatabase,
        private val shouldCreateNewTransaction: Boolean,
        private val readOnly: Boolean
    ) {
        suspend fun run(connection: TransactionConnection): R {
            return if (!shouldCreateNewTransaction) {
                this.block((connection as ConnectionWrapper).database())
            } else {
                // Read-only work uses DEFERRED and writes use IMMEDIATE.
                val mode = if (readOnly) TransactionConnection.Mode.DEFERRED else TransactionConnection.Mode.IMMEDIATE

                // For writes, the helper's c() runs before the transaction, and its f call after
                // it, each only while the connection is not active.
                if (!readOnly) {
                    if (!connection.isActive()) {
                        db.transactionHelper().c()
                    }
                }

                val transactionResult = connection.transaction(mode) {
                    TransactionQueryBlock(this@TransactionBlock.block).run(this)
                }

                // Read-only results return without touching the helper.
                if (readOnly) {
                    return transactionResult
                }
                
                if (!connection.isActive()) {
                    val helper = db.transactionHelper()
                    helper.c.f(helper.f, helper.g)
                }
                return transactionResult
            }
        }
    }

    private class TransactionQueryBlock<R>(private val block: (SQLiteConnection) -> R) {
        suspend fun run(connection: QueryConnection): R {
            return this.block((connection as ConnectionWrapper).database())
        }
    }
}
