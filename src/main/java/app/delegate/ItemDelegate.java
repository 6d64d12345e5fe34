package app.delegate;

/**
 * Marks one row of a list as the current one (the lyrics line being sung); -1 marks none.
 */
public interface ItemDelegate {
    void update(int position);
}
