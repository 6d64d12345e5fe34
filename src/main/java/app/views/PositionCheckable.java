/*
 * A list item view that reports its position and can be checked.
 */
package app.views;

public interface PositionCheckable extends ListItemView {
    Integer getItemPosition();

    void setChecked(boolean checked);
}
