/*
 * Composer columns as NamedField constants: date added, name, sort name and id, each with a fixed
 * column name.
 */
package app.query;

public enum ComposerColumn implements NamedField {
    DATE_ADDED("composer_date_added"),
    COMPOSER("composer"),
    COMPOSER_SORT("composer_sort"),
    ID("composer_id");

    private final String fname;

    ComposerColumn(String fname) {
        this.fname = fname;
    }

    @Override
    public String getFname() {
        return fname;
    }
}
