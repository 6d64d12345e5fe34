/*
 * Shows a presenter's rows in a RecyclerView whose adapter lives as long as the fragment and is
 * attached on the first showRows call made once a view exists. A tap goes from the row holder, by
 * its bound position, to the presenter's onRowClicked. The empty text is shown only when the row
 * list is empty.
 */
package app.audiobook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import app.ui.base.BasePresenter
import prirelor.gmmp.R

/**
 * A list of titled rows under a presenter: the rows come from the presenter through [showRows], a
 * tap goes back to it as [TitledListActions.onRowClicked].
 */
abstract class TitledListFragment<P> : BaseFragment<P>(), TitledListView where P : BasePresenter<TitledListView>, P : TitledListActions {

    /**
     * Made with the fragment rather than its view, so rows given while there is no view are kept;
     * a tap when there is no presenter does nothing.
     */
    private val adapter = RowAdapter { position -> presenter?.onRowClicked(position) }

    override fun showRows(rows: List<Pair<String, String>>, emptyText: String) {
        adapter.rows = rows
        adapter.notifyDataSetChanged()
        val root = view ?: return
        val recycler = root.findViewById<RecyclerView>(R.id.recycler)
        // A recreated view brings a new recycler with no adapter, so the adapter and layout
        // manager are attached again on the first call after it.
        if (recycler.adapter == null) {
            recycler.layoutManager = LinearLayoutManager(requireContext())
            recycler.adapter = adapter
        }
        val empty = root.findViewById<TextView>(R.id.list_empty_text)
        empty.text = emptyText
        empty.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }

    private class RowAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<RowAdapter.RowHolder>() {
        var rows: List<Pair<String, String>> = emptyList()

        class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.row_title)
            val subtitle: TextView = view.findViewById(R.id.row_subtitle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
            val holder = RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.titled_list_row, parent, false))
            holder.itemView.setOnClickListener {
                // The position is read at tap time; NO_POSITION, when the row is gone or not yet
                // laid out, is dropped rather than passed on.
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onClick(position)
            }
            return holder
        }

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            holder.title.text = rows[position].first
            holder.subtitle.text = rows[position].second
        }

        override fun getItemCount(): Int = rows.size
    }
}
