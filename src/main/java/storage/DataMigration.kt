package storage

/** A step that brings stored data up to date, with a cleanup that runs once the update is done. */
interface DataMigration {
    suspend fun shouldMigrate(data: Any?): Boolean

    suspend fun migrate(data: Any?): Any?

    suspend fun cleanUp()
}
