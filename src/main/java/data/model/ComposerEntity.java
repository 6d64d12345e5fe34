/*
 * A row read from or written to the composers table. Equality compares all four fields, including
 * the id, so the same composer before insert (id 0) and after insert (its assigned id) counts as
 * two different objects.
 */
package data.model;

import java.util.Date;

/**
 * A row of the composers table: composer, composer_sort, composer_date_added and composer_id.
 * The id is 0 until the row is inserted.
 */
public final class ComposerEntity {

    public long id;

    public String name;

    public String sortName;

    public Date dateAdded;

    public ComposerEntity(String name, String sortName, Date dateAdded) {
        this.name = name;
        this.sortName = sortName;
        this.dateAdded = dateAdded;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ComposerEntity)) {
            return false;
        }
        ComposerEntity entity = (ComposerEntity) other;
        return id == entity.id && java.util.Objects.equals(name, entity.name)
                && java.util.Objects.equals(sortName, entity.sortName)
                && java.util.Objects.equals(dateAdded, entity.dateAdded);
    }

    @Override
    public int hashCode() {
        // dateAdded is left out of the hash while equals still checks it, which stays consistent
        // because equal objects share all three hashed fields.
        return java.util.Objects.hash(id, name, sortName);
    }

    @Override
    public String toString() {
        return name;
    }
}
