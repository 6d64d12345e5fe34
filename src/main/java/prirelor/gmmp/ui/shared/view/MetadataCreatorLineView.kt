/*
 * Gathers one formatted text line from the user. bindLine fills the size and alignment spinners
 * from string arrays and picks default entries. buildLine then reads both spinners and the text
 * field and wraps the text in inline align, size and typeface tags. bindLine must run first,
 * because buildLine reads the spinners' selections.
 */
package prirelor.gmmp.ui.shared.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import com.afollestad.aesthetic.views.AestheticConstraintLayout
import prirelor.gmmp.R
import app.metadata2.MetadataCreatorModel
import app.viewbinding.viewBind

class MetadataCreatorLineView (context: Context, attrs: AttributeSet)
   : AestheticConstraintLayout(context, attrs) {

   private val alignSpinner by viewBind<Spinner>(R.id.metadata_line_align_spinner)
   private val lineSizeSpinner by viewBind<Spinner>(R.id.metadata_line_size_spinner)
   private val lineValueEditText by viewBind<EditText>(R.id.metadata_line_size_et)

   fun bindLine (
      line : MetadataCreatorModel
   ) {
      lineSizeSpinner.adapter = ArrayAdapter<String>(
         lineSizeSpinner.context,
         android.R.layout.simple_spinner_dropdown_item,
         lineSizeSpinner.resources.getStringArray(R.array.album_art_text_size)
      )

      // Index 3 of the size array is the default size shown until the user picks another.
      lineSizeSpinner.setSelection(3)

      alignSpinner.adapter = ArrayAdapter<String>(
         alignSpinner.context,
         android.R.layout.simple_spinner_dropdown_item,
         alignSpinner.resources.getStringArray(R.array.album_art_text_alignment)
      )

      alignSpinner.setSelection(0)
   }

   fun buildLine (

   ): MetadataCreatorModel {
      // Position 1 gives center and 2 gives right; 0 or any other position, including no
      // selection, falls back to left.
      val align = when (alignSpinner.selectedItemPosition) {
         1    -> "<align=center>"
         2    -> "<align=right>"
         else -> "<align=left>"
      }

      val size = lineSizeSpinner.selectedItem

      val value = lineValueEditText.text

      // For example, center alignment, size "16" and text "Hi" give
      // "<align=center><size=16><typeface=sans-serif>Hi".
      val line = "${align}<size=$size><typeface=sans-serif>$value"

      return MetadataCreatorModel(
         -1,
         lineValueEditText.text.toString(),
         line
      )
   }

}
