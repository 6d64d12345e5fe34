/*
 * Feeds two list snapshots to DiffUtil and judges both identity and contents by equals. An item
 * whose value changed therefore counts as a removal plus an insertion, not a change.
 */
package app.folderbrowser

import androidx.recyclerview.widget.DiffUtil

class ListDiffCallback(
    val oldList: ArrayList<Any?>,
    val newList: ArrayList<Any?>
): DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size
    
    override fun getNewListSize(): Int = newList.size
    
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
            = oldList[oldItemPosition] == newList[newItemPosition]
    
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
            = oldList[oldItemPosition] == newList[newItemPosition]
}
