package prirelor.gmmp;

import android.view.View;
import android.widget.ListView;

/**
 * Snapshot of a scroll position: the first visible item and its pixel offset.
 */
public class ListViewState
{
    private int m_Index;
    private int m_Top;

    /**
     * Create an instance with the given values
     *
     * @param index The index of the first visible item
     * @param top   The y coordinate offset
     */
    public ListViewState(int index, int top)
    {
        m_Index = index;
        m_Top = top;
    }

    /**
     * Create an instance with values from the given list view
     *
     * @param listView The listview to use for getting the state
     */
    public ListViewState(ListView listView)
    {
        m_Index = listView.getFirstVisiblePosition();

        View v = listView.getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        if (v == null)
            m_Top = 0;
        else
            m_Top = v.getTop();
    }

    /*
     * Getter for the element index
     */
    public int getIndex()
    {
        return m_Index;
    }

    /*
     * Getter for the y coordinate offset
     */
    public int getTop()
    {
        return m_Top;
    }

    /**
     * Restores the state of the given list view
     *
     * @param listView The listview whose state to restore
     */
    public void restore(ListView listView)
    {
        // Applying both index and offset restores the exact pixel position, not just the item.
        listView.setSelectionFromTop(m_Index, m_Top);
    }
}
