package database

/** The Room database (RoomDatabase) as the callback classes name it. */
typealias AppDatabase = androidx.room.RoomDatabase

/** An open connection to the database (Room 2.7's SQLiteConnection). */
typealias DatabaseConnection = androidx.sqlite.SQLiteConnection

/** Something that keeps a writable database handle (set once the database is open). */
interface DatabaseHolder {
    var database: androidx.sqlite.db.SupportSQLiteDatabase?
}
