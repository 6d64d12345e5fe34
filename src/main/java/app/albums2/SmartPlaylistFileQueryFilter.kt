/*
 * A filter backed by a smart playlist file that can hold one nested filter. Merging hands further
 * filters to that nested filter, and getRoot loads the file and puts the nested filter's rules in
 * front of the file's own rules.
 */
package app.albums2

import app.smartplaylist.GroupRule
import app.smartplaylist.SmartPlaylist
import java.io.File

class SmartPlaylistFileFilter(val uri:String, var subFilter:MergeableNode? = null):MergeableNode() {

	override fun equals(other:Any?):Boolean =
		this === other || other is SmartPlaylistFileFilter && uri == other.uri && subFilter == other.subFilter

	override fun hashCode():Int {
		var result = uri.hashCode()
		result = 31 * result + (subFilter?.hashCode() ?: 0)
		return result
	}

	/**
	 * Returns this in both cases. When a nested filter exists, its own merge result is discarded.
	 */
	override fun mergeWith(b:MergeableNode):MergeableNode =
		this.also { subFilter?.mergeWith(b) ?: run { subFilter = b } }


	override fun getRoot():SmartPlaylist =
		SmartPlaylist().apply {
			load(File(uri))
			// The sub filter's rules go first, grouped unless there is only one
			subFilter?.let {
				val root = it.getRoot()
				rules.add(0, if (root.rules.size == 1) root.rules[0] else GroupRule(root.rules, root.matchAll))
			}
		}

	override fun toString():String = "SmartPlaylistFileQueryFilter(uri=$uri, subFilter=$subFilter)"
}
