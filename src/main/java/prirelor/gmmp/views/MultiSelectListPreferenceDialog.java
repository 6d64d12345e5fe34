/*
 * Shows a multi-choice dialog for a preference stored as a comma-separated list of values. On
 * construction it parses the stored string and marks matching entries in
 * m_ClickedDialogEntryIndices, which the dialog also takes as its initial check state. Each tap
 * updates that array; OK writes every checked value back, and Cancel leaves the preference
 * unchanged. The entries and values arrays are matched by index, so they need equal length.
 */
package prirelor.gmmp.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import prirelor.gmmp.R;

public class MultiSelectListPreferenceDialog {
	AlertDialog.Builder m_Builder;
	/**
	 * Holds one flag per value, index-aligned with the values array.
	 */
	private boolean[] m_ClickedDialogEntryIndices;

    private static final String DELIMITER = ",";

	public MultiSelectListPreferenceDialog(Context TheContext,
			                               final String Key,
			                               String Default,
			                               int TitleResId,
			                               int EntriesResId,
			                               int EntriesValuesResId) {
        final CharSequence[] entries = TheContext.getResources().getTextArray(EntriesResId);
        final CharSequence[] values = TheContext.getResources().getTextArray(EntriesValuesResId);

        m_ClickedDialogEntryIndices = new boolean[values.length];

        final SharedPreferences m_Prefs = PreferenceManager.getDefaultSharedPreferences(TheContext);
        String value = m_Prefs.getString(Key, Default);

        restoreCheckedEntries(values, value);

        m_Builder = new AlertDialog.Builder(TheContext);
		m_Builder.setTitle(TitleResId);
		m_Builder.setMultiChoiceItems(entries, m_ClickedDialogEntryIndices,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface Dialog, int Which, boolean IsChecked) {
                       // Keeps the array in step with the dialog so that OK sees the latest
                       // choices.
                       m_ClickedDialogEntryIndices[Which] = IsChecked;
                    }
                }
       );

       m_Builder.setPositiveButton(TheContext.getString(R.string.ok),
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface Dialog, int Item) {
                                   StringBuffer buffer = new StringBuffer();

                                   // Values are written in array order, each followed by the
                                   // delimiter. Checking the first and third of a, b, c stores
                                   // "a,c,", and checking nothing stores an empty string. A value
                                   // that contains a comma would come back as two pieces.
                                   for (int i = 0; i < values.length; i++) {
                                       if (m_ClickedDialogEntryIndices[i]) {
                                           buffer.append(values[i]).append(DELIMITER);
                                       }
                                   }

                                   SharedPreferences.Editor editor = m_Prefs.edit();
                                   editor.putString(Key, buffer.toString());
                                   editor.commit();
                               }
                           }
       );

       m_Builder.setNegativeButton(TheContext.getString(R.string.cancel), null);
	}

	/**
	 * Parses a string into an array of selected values
	 *
	 * @param Val String of encoded selected values
	 * @return Array of selected values, null for no selected values
	 */
	public static String[] parseStoredValue(CharSequence Val) {
		String[] ss;

		// Val must be non-null and, when non-empty, a String instance, because of the cast below.
		if (Val.equals("")) {
			ss = null;
		} else {
			CharSequence stringVal = (String) Val;
			// split drops trailing empty strings, so "a,c," yields [a, c].
			ss = ((String) stringVal).split(DELIMITER);
		}

		return ss;
	}

	/**
	 * Populates the m_ClickedDialogEntryIndices array of indices of entries which have been
	 * checked.
	 * @param EntryValues
	 * @param StoredSelectedValues
     */
	private void restoreCheckedEntries(CharSequence[] EntryValues, String StoredSelectedValues) {
		String[] vals = parseStoredValue(StoredSelectedValues);

        if (vals == null) {
        	return;
        }

        for (int j = 0; j < vals.length; j++) {
            // Trimming lets a stored "a, c" still match c. Stored values that are not in
            // EntryValues are ignored.
            String val = vals[j].trim();

            for (int i = 0; i < EntryValues.length; i++) {
                CharSequence entry = EntryValues[i];

                if (entry.equals(val)) {
                    m_ClickedDialogEntryIndices[i] = true;
                    break;
                }
            }
        }
    }

	public void show() {
		m_Builder.show();
		// The builder is dropped after use, so show may be called only once.
		m_Builder = null;
	}
}
