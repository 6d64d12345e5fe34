/*
 * Shows a single-choice dialog for one string preference. It reads the stored value and pre-checks
 * the matching entry; a tap stores the value at that position and closes the dialog. Entries hold
 * the labels and values hold the stored strings, matched by index.
 */
package prirelor.gmmp.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ListPreferenceDialog {
	AlertDialog.Builder m_Builder;
	SharedPreferences m_Prefs;

	public ListPreferenceDialog(final Context TheContext,
			                    final String Key,
			                    String Default,
			                    int TitleResId,
			                    int EntriesResId,
			                    int EntriesValuesResId) {

		final CharSequence[] entries = TheContext.getResources().getTextArray(EntriesResId);
		final CharSequence[] values = TheContext.getResources().getTextArray(EntriesValuesResId);

		m_Prefs = PreferenceManager.getDefaultSharedPreferences(TheContext);
		String value = m_Prefs.getString(Key, Default);
		// Gives -1 when the stored value is not among the values, which leaves no item checked.
		int index = findIndexOfValue(value, values);

		m_Builder = new AlertDialog.Builder(TheContext);
		m_Builder.setTitle(TitleResId);

		m_Builder.setSingleChoiceItems(entries, index, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface Dialog, int Item) {
		    	if (m_Prefs != null) {
		    		SharedPreferences.Editor editor = m_Prefs.edit();
		    		editor.putString(Key, values[Item].toString());
		    		editor.commit();

		    		// Nulling m_Prefs means only the first tap writes the preference.
		    		m_Prefs = null;
		    	}

		    	Dialog.dismiss();
		    }
		});
	}

	public void show() {
		m_Builder.show();
		// The builder is dropped after use, so show may be called only once.
		m_Builder = null;
	}

	/**
     * Finds the index of a value in the given array.
     *
     * @param Value The value to test for.
     * @param Values The values to test against.
     * @return The index of the value in the given array or -1.
     */
	public int findIndexOfValue(String Value, CharSequence[] Values) {
		if (Value != null && Values != null) {
			// Scans from the end, so with duplicate values the index of the last match is
			// returned.
			for (int i = Values.length - 1; i >= 0; i--) {
				if (Values[i].equals(Value)) {
					return i;
				}
			}
		}

		return -1;
	}
}
