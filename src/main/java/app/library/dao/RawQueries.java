package app.library.dao;

import androidx.room.RoomRawQuery;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Runs a raw query on a connection of the DAOs: binds its arguments, then reads its rows with the
 * given row reader. The statement is closed in every case.
 */
public final class RawQueries {
    private RawQueries() {
    }

    /** Every row of the query, read by the row reader; rows the reader turns into null are kept. */
    public static <T> List<T> list(SQLiteConnection connection, RoomRawQuery query, Function1<SQLiteStatement, T> reader) {
        SQLiteStatement statement = connection.prepare(query.getSql());
        try {
            query.getBindingFunction().invoke(statement);
            ArrayList<T> rows = new ArrayList<>();
            while (statement.step()) {
                rows.add(reader.invoke(statement));
            }
            return rows;
        } finally {
            statement.close();
        }
    }

    /** The first row of the query read by the row reader, or null when there is none. */
    public static <T> T first(SQLiteConnection connection, RoomRawQuery query, Function1<SQLiteStatement, T> reader) {
        SQLiteStatement statement = connection.prepare(query.getSql());
        try {
            query.getBindingFunction().invoke(statement);
            return statement.step() ? reader.invoke(statement) : null;
        } finally {
            statement.close();
        }
    }

    /** The single number a count query gives, or null when it gives no row or NULL. */
    public static Integer count(SQLiteConnection connection, String sql) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            if (statement.step() && !statement.isNull(0)) {
                return (int) statement.getLong(0);
            }
            return null;
        } finally {
            statement.close();
        }
    }

    /** The number of rows the last INSERT, UPDATE or DELETE on this connection changed. */
    public static int changedRowCount(SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("SELECT changes()");
        try {
            return statement.step() ? (int) statement.getLong(0) : 0;
        } finally {
            statement.close();
        }
    }

    /** Runs one statement without arguments and returns the number of rows it changed. */
    public static int exec(SQLiteConnection connection, String sql) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.step();
        } finally {
            statement.close();
        }
        return changedRowCount(connection);
    }

    /** The single number a count query gives, 0 when it gives no row. */
    public static int countOrZero(SQLiteConnection connection, String sql) {
        Integer count = count(connection, sql);
        return count != null ? count : 0;
    }
}
