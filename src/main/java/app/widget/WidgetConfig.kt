/*
 * Holds one widget's settings in the form Gson reads from and writes to preferences.
 */
package app.widget

import app.widgets.ListItem as MetadataModel
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Gson reads either the full field names or the single-letter alternates a to e, and writes the
 * full names.
 */
data class WidgetConfig(
		@field:JsonName(alternate = arrayOf("a"), value = "metadataModel") var metadataModel: MetadataModel,
		@field:JsonName(alternate = arrayOf("b"), value = "backgroundType") var backgroundType: Int,
		@field:JsonName(alternate = arrayOf("c"), value = "backgroundColor") var backgroundColor: Int,
		@field:JsonName(alternate = arrayOf("d"), value = "invertColors") var invertColors: Boolean,
		@field:JsonName(alternate = arrayOf("e"), value = "controlEvents") val controlEvents: List<Int>
) {
	/**
	 * Builds a config with invertColors set to false.
	 */
	constructor(metadataModel: MetadataModel, backgroundType: Int, backgroundColor: Int, controlEvents: ArrayList<Int>) :
			this(metadataModel, backgroundType, backgroundColor, false, controlEvents)
}
