package app.callbacks

/** Runs the database's set-up step on a connection just opened (its invalidation tracker). */
fun androidx.room.RoomDatabase.execute(connection: androidx.sqlite.SQLiteConnection): Any =
    (this as prirelor.gmmp.data.database.GMDatabase).initInvalidationTracker(connection)
