package app.room;

/**
 * An SQL query with its arguments, slots 1 to argCount: each slot's type (1 null, 2 long,
 * 3 double, 4 text, 5 blob) and its value in the array of that type.
 */
public final class SqlQueryFactory {
    public final String sql;
    public final int argCount;
    public final int[] bindingTypes;
    public final long[] longBindings;
    public final double[] doubleBindings;
    public final String[] stringBindings;
    public final byte[][] blobBindings;

    public SqlQueryFactory(String sql, int argCount) {
        this.sql = sql;
        this.argCount = argCount;
        int size = argCount + 1;
        this.bindingTypes = new int[size];
        this.longBindings = new long[size];
        this.doubleBindings = new double[size];
        this.stringBindings = new String[size];
        this.blobBindings = new byte[size][];
    }
}
