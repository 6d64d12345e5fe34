package sqlite

/** A writable database handle (aliases.tsv: sqlite.DatabaseHandle -> SupportSQLiteDatabase). */
typealias WritableDatabase = androidx.sqlite.db.SupportSQLiteDatabase
