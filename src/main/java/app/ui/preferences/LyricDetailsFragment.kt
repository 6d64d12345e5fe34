/*
 * Shows a track's lyrics as a list of text rows, with the row at the adapter's current index in
 * bold. The presenter is kept in a ViewModel holder and reused while that holder lives. It drives
 * the screen through the view and delegate methods: lines, text size, scroll targets and the
 * current row. Each call changes the adapter's fields and then redraws. The list gets its adapter
 * on the first call after the view exists, and the empty text shows while no lines are held.
 */
package app.ui.preferences

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.delegate.ItemDelegate
import app.media.LyricLine
import app.ui.base.BaseFragment
import prirelor.gmmp.R

/**
 * The lyrics screen: the lines of a track's lyrics, the line being sung in bold.
 */
class LyricDetailsFragment : BaseFragment<LyricDetailsViewModel>(), LyricDetailsView, ItemDelegate {

    private val adapter = LinesAdapter()

    /**
     * Only the first call builds a presenter, from the application context and the arguments, or
     * an empty Bundle when there are none. Later calls reuse the holder's presenter and its state
     * with this fragment as view.
     */
    override fun setupContent() {
        val holder = ViewModelProvider(this)[LyricDetailsViewModel.Factory::class.java]
        var lyricsPresenter = holder.presenter
        if (lyricsPresenter == null) {
            lyricsPresenter = LyricDetailsViewModel(requireActivity().applicationContext, arguments ?: Bundle())
            holder.presenter = lyricsPresenter
        }
        lyricsPresenter.setView(this)
        attachPresenter(lyricsPresenter)
    }

    private fun recycler(): RecyclerView? = view?.findViewById(R.id.recycler)

    /** Puts the adapter on the list once the view exists, with the lines kept so far. */
    private fun bindRecycler() {
        // Before the view exists this returns without changes. The layout manager and adapter are
        // set once, and the empty text then follows the lines held.
        val recycler = recycler() ?: return
        if (recycler.adapter == null) {
            recycler.layoutManager = LinearLayoutManager(requireContext())
            recycler.adapter = adapter
        }
        view?.findViewById<View>(R.id.lyrics_empty)?.visibility = if (adapter.lines.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showLines(lines: List<LyricLine>) {
        adapter.lines = lines
        // New lines drop the old marked row, so no stale row index is bold.
        adapter.current = -1
        adapter.notifyDataSetChanged()
        bindRecycler()
    }

    override fun setTextSize(sizeSp: Int) {
        adapter.textSizeSp = sizeSp
        adapter.notifyDataSetChanged()
        bindRecycler()
    }

    override fun scrollToRow(row: Int) {
        recycler()?.smoothScrollToPosition(row)
    }

    /**
     * Only the old and new marked rows rebind, and -1 means no row. For example, 3 to 4 redraws
     * rows 3 and 4, while -1 to 0 redraws only row 0.
     */
    override fun update(position: Int) {
        val old = adapter.current
        adapter.current = position
        if (old >= 0) adapter.notifyItemChanged(old)
        if (position >= 0) adapter.notifyItemChanged(position)
    }

    private class LinesAdapter : RecyclerView.Adapter<LinesAdapter.LineHolder>() {
        var lines: List<LyricLine> = emptyList()
        var textSizeSp = 18
        var current = -1

        class LineHolder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineHolder =
            LineHolder(LayoutInflater.from(parent.context).inflate(R.layout.lyric_line_row, parent, false) as TextView)

        override fun onBindViewHolder(holder: LineHolder, position: Int) {
            holder.text.text = lines[position].text
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp.toFloat())
            /**
             * Only the row equal to current is bold, so rebinding the old row after update
             * restores its normal weight.
             */
            holder.text.setTypeface(null, if (position == current) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
        }

        override fun getItemCount(): Int = lines.size
    }
}
