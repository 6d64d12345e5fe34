package storage

/** Updates stored data through a transform, once, before the data is first read. */
interface DataInitializer {
    /** Runs transform on the stored data and stores what it returns; returns that. */
    suspend fun update(transform: UpdateBlock): Any?
}
