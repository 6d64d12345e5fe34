/*
 * Edits one smart playlist rule made of a field, an operator and a value. bindRule loads a
 * FieldRule into the spinners and builds a value input that fits the field. After that, the view
 * listens to its own spinners and swaps the operator list and value input whenever a field or
 * operator needs a different kind. getRule reads the current state back into a FieldRule. Two
 * cached IDs skip any rebuild when the needed array or layout is already shown, which keeps a
 * typed value across changes within one input kind.
 */
package prirelor.gmmp.ui.shared.view

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Spinner
import com.afollestad.aesthetic.views.AestheticConstraintLayout
import app.helpers.LogTagged
import common.inflateLayout
import prirelor.gmmp.R
import java.util.Calendar
import app.ui.views.SmartRuleClickListener
import app.smartplaylist.FieldRule
import app.viewbinding.viewBind

class SmartRuleView (context: Context, attrs: AttributeSet)
   : AestheticConstraintLayout(context, attrs),
      AdapterView.OnItemSelectedListener,
      LogTagged {

   private val smartRuleField by viewBind<Spinner>(R.id.smart_rule_field)
   private val smartRuleOperator by viewBind<Spinner>(R.id.smart_rule_operator)
   private val smartValueFrame by viewBind<FrameLayout>(R.id.smart_value_frame)

   /**
    * Both start at -1 so the first call always builds, since no resource ID is -1.
    */
   private var lastValueLayout = -1
   private var lastOperatorEntries = -1

   private fun setOperatorEntries (
      field: Int
   ) {
      // Field positions 6 to 9, 12, 13 and 15 get text operators, 10 and 11 get date operators,
      // and every other position gets numeric ones.
      val arrayId = when (field) {
         6, 7, 8, 9, 12, 13, 15 -> R.array.smart_operator_string
         10, 11 -> R.array.smart_operator_date
         else -> R.array.smart_operator_number
      }

      // Setting a new adapter resets the operator selection, so this happens only when the array
      // actually changes.
      if (arrayId != lastOperatorEntries) {
         smartRuleOperator.adapter =
            ArrayAdapter<String>(
               context,
               android.R.layout.simple_spinner_dropdown_item,
               resources.getStringArray(arrayId)
            )

         lastOperatorEntries = arrayId
      }
   }

   fun bindRule (
      smartRule: FieldRule
   ) {
      // The operator entries must exist before setSelection below; otherwise the operator index
      // would point into the wrong list or an empty one.
      setOperatorEntries(smartRule.field)

      setValueInput(
         field     = smartRule.field,
         operator  = smartRule.operator,
         value     = smartRule.value,
         timeUnit  = smartRule.timeUnit
      )

      // Listeners are attached only after setValueInput has run with the stored value. The
      // selection callbacks they fire later pass an empty value, which matters only if they call
      // for a different layout.
      smartRuleOperator.onItemSelectedListener = this
      smartRuleOperator.setSelection(smartRule.operator)

      smartRuleField.adapter =
         ArrayAdapter<String>(
            smartRuleField.context,
            android.R.layout.simple_spinner_dropdown_item,
            smartRuleField.resources.getStringArray(R.array.smart_fields)
         )

      smartRuleField.onItemSelectedListener = this
      smartRuleField.setSelection(smartRule.field)
   }

   override fun onItemSelected (
      parent : AdapterView<*>?,
      view   : View?,
      position: Int,
      id     : Long
   ) {
      // The time unit spinner inside the value layout also reports here, but it matches neither
      // branch, so picking a unit changes nothing else.
      when (parent) {
         smartRuleField -> {
            // New field selected

            setOperatorEntries(position)

            setValueInput(
               field = position,
               operator = smartRuleOperator.selectedItemPosition,
               value = "",
               timeUnit = null
            )
         }
         smartRuleOperator ->
            // New operator selected
            //
            // - Only change if type boundary is crossed.
            setValueInput(
               field = smartRuleField.selectedItemPosition,
               operator = position,
               value = "",
               timeUnit = null
            )
      }
   }

   override fun onNothingSelected (
      parent: AdapterView<*>?
   ) {
   }

   fun setValueInput (
      field    : Int,
      operator : Int,
      value    : String,
      timeUnit : Int?
   ) {
      // For fields 10 and 11, operators 0 and 1 use a date input and higher operators use a
      // seconds-and-unit input; for example, field 10 with operator 3 gives
      // rule_value_seconds_time.
      val layoutId = when (field) {
         6, 9, 12, 13, 15 -> R.layout.rule_value_edittext
         10, 11 -> if (operator < 2) R.layout.rule_value_edittext_date else
                                     R.layout.rule_value_seconds_time
         7 -> R.layout.rule_value_seconds_time
         8 -> R.layout.rule_value_edittext_days
         else -> R.layout.rule_value_edittext_number
      }

      // When the same layout is already shown, nothing is rebuilt: the current text and unit
      // remain, and the passed value and timeUnit are ignored.
      if (layoutId != lastValueLayout) {
         smartValueFrame.removeAllViews()

         val ruleView: View = inflateLayout(smartValueFrame, layoutId, true)
         val valueText: EditText? = ruleView.findViewById(R.id.smart_value_et)

         valueText?.setText(value)

         if (layoutId == R.layout.rule_value_seconds_time) {
            val smartValueTs: Spinner? =
               ruleView.findViewById(R.id.smart_value_ts_spinner)

            if (smartValueTs != null) {
               smartValueTs.adapter =
                  ArrayAdapter<String>(
                     smartValueTs.context,
                     android.R.layout.simple_spinner_dropdown_item,
                     smartValueTs.resources.getStringArray(R.array.smart_time_s)
                  )

               if (timeUnit != null) {
                  smartValueTs.setSelection(timeUnit)
               }

               smartValueTs.onItemSelectedListener = this
            }
         } else if (layoutId == R.layout.rule_value_edittext_date) {
            // Starts at the current date and time and keeps that unless the stored value parses.
            val dateCal = Calendar.getInstance()

            // Writes the chosen date into the value field
            val setDateString: (Calendar) -> Unit = { cal ->
               valueText?.setText(DateFormat.getDateFormat(ruleView.context).format(cal.time))
            }

            // The value must parse in the device's locale date format. Any parse failure is
            // swallowed and treated as invalid.
            var valid = false
            if (!value.isBlank()) {
               val dateFmt = android.text.format.DateFormat.getDateFormat(ruleView.context)
               try {
                  val d = dateFmt.parse(value)
                  dateCal.time = d
                  valid = true
               } catch (ape: Exception) {
               }
            }

            if (!valid) {
               // An empty or unparsable value is replaced by today's date, so the field always
               // shows a date.
               setDateString.invoke(dateCal)
            }

            val dateLaunchButton: ImageButton? = ruleView.findViewById(R.id.smart_date_dp_button)
            dateLaunchButton?.setOnClickListener(
               SmartRuleClickListener(dateCal,setDateString)
            )
         }

         lastValueLayout = layoutId
      }
   }

   fun getRule (
   ) : FieldRule {
      // The value views are looked up in the frame on each call because the inflated layout
      // changes. A layout without a text field yields "", and one without a unit spinner yields
      // time unit 0.
      val valueText: EditText? =
         smartValueFrame.findViewById(R.id.smart_value_et)

      val valueStr =
         valueText
            ?.text
            ?.toString()
            ?: ""

      val smartValueTs: Spinner? =
         smartValueFrame.findViewById(R.id.smart_value_ts_spinner)

      val timeUnit =
         smartValueTs
            ?.selectedItemPosition
            ?: 0

      return FieldRule(
         field    = smartRuleField.selectedItemPosition,
         operator = smartRuleOperator.selectedItemPosition,
         value    = valueStr.trim(),
         timeUnit = timeUnit
      )
   }

}
