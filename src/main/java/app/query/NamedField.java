package app.query;

public interface NamedField {
    /**
     * Column enums and computed fields all expose their column name here.
     */
    String getFname();
}
