/*
 * Exposes an enum array as a read-only, serializable list. Lookups use an entry's ordinal as an
 * index into the stored array and compare by identity. This makes contains and indexOf
 * constant-time, and they find an entry only when it sits at its ordinal position, as in the array
 * Enum.values() returns. get checks bounds itself, and size is the array length.
 */
package app.enums;

import app.collections.AbstractReadOnlyList;
import kotlin.collections.ArraysKt;
import app.helpers.DeviceInfo;

import java.io.Serializable;

public final class EnumEntries<T extends Enum<T>> extends AbstractReadOnlyList<T> implements EnumList<T>, Serializable {
    public final T[] values;

    public EnumEntries(T[] entries) {
        super();
        this.values = entries;
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Enum) {
            Enum<T> entry = (Enum) obj;
            // Example: for values [A, B], an entry with ordinal 5 gets null from getOrNull and is
            // reported absent.
            if (((Enum) ArraysKt.getOrNull(this.values, entry.ordinal())) == entry) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final T get(int index) {
        T[] tArr = this.values;
        int length = tArr.length;
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(DeviceInfo.concat(index, length, "index: ", ", size: "));
        }
        return tArr[index];
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Enum) {
            Enum<T> entry = (Enum) obj;
            int ordinal = entry.ordinal();
            if (((Enum) ArraysKt.getOrNull(this.values, ordinal)) == entry) {
                return ordinal;
            }
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Enum) {
            return indexOf((Enum) obj);
        }
        return -1;
    }

    @Override
    public final int getSize() {
        return this.values.length;
    }
}
