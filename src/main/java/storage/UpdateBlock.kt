package storage

import kotlin.coroutines.Continuation

/**
 * Runs each migration of items that wants the data, in order, and registers its cleanup in
 * cleanUps; returns the migrated data.
 */
class UpdateBlock(
    @JvmField val items: List<*>,
    @JvmField val cleanUps: MutableList<suspend () -> Unit>,
    @JvmField val completion: Continuation<Any?>?
) {
    suspend fun invoke(startingData: Any?): Any? {
        var data = startingData
        for (item in items) {
            val migration = item as DataMigration
            if (migration.shouldMigrate(data)) {
                cleanUps.add { migration.cleanUp() }
                data = migration.migrate(data)
            }
        }
        return data
    }
}
