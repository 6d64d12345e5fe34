package sqlite

/** A writable database handle (SupportSQLiteDatabase). */
typealias WritableDatabase = androidx.sqlite.db.SupportSQLiteDatabase
