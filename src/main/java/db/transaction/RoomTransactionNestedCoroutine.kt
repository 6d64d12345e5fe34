/*
 * Runs a block on the connection Room provides inside withTransaction. When readOnly is false, the
 * block gets the unwrapped connection directly. Otherwise the block runs inside
 * connection.transaction, with inTransaction choosing the mode and deciding whether transaction
 * helper calls bracket it.
 */
package db.transaction

import db.connection.ConnectionWrapper
import db.room.QueryConnection
import db.room.TransactionConnection
import androidx.sqlite.SQLiteConnection
import androidx.room.RoomDatabase

public class RoomTransactionNestedCoroutine<R>(
    private val block: (SQLiteConnection) -> R,
    private val db: RoomDatabase,
    private val readOnly: Boolean,
    private val inTransaction: Boolean
) {
    public suspend fun run(connection: TransactionConnection): R {
        return if (!readOnly) {
            this.block((connection as ConnectionWrapper).database())
        } else {
            // Example: readOnly and inTransaction both true runs DEFERRED and returns right away.
            // With inTransaction false it runs IMMEDIATE, and calls the helper before and after
            // when the connection is inactive.
            val mode = if (inTransaction) TransactionConnection.Mode.DEFERRED else TransactionConnection.Mode.IMMEDIATE

            if (!inTransaction) {
                if (!connection.isActive()) {
                    db.transactionHelper().c()
                }
            }

            val transactionResult = connection.transaction(mode) {
                TransactionQueryNestedBlock(this@RoomTransactionNestedCoroutine.block).run(this)
            }

            if (inTransaction) {
                return transactionResult
            }
            
            if (!connection.isActive()) {
                val helper = db.transactionHelper()
                helper.c.f(helper.f, helper.g)
            }
            return transactionResult
        }
    }

    /**
     * Unwraps the connection given inside the transaction and passes it to the block.
     */
    private class TransactionQueryNestedBlock<R>(private val block: (SQLiteConnection) -> R) {
        suspend fun run(connection: QueryConnection): R {
            return this.block((connection as ConnectionWrapper).database())
        }
    }
}
