/*
 * Maps Priority constants to int codes and back: DEFAULT is 0, VERY_LOW 1 and HIGHEST 2. The
 * reverse table is built from the forward one when the class loads.
 */
package transport.priority;

import app.support.ErrorLogger;

import app.text.Strings;

import android.util.SparseArray;

import java.util.HashMap;

import app.event2.Priority;

public final class PriorityMapping {
	public static final SparseArray<Priority> priorityByValue;
	public static final HashMap<Priority, Integer> valueByPriority;

	static {
		HashMap<Priority, Integer> values = new HashMap<>();
		valueByPriority = values;
		values.put(Priority.DEFAULT, 0);
		values.put(Priority.VERY_LOW, 1);
		values.put(Priority.HIGHEST, 2);
		SparseArray<Priority> priorities = new SparseArray<>();
		priorityByValue = priorities;
		for(Priority p : valueByPriority.keySet()) {
			int index = valueByPriority.get(p);
			// HashMap order is unsorted, so append may fall back to a regular insert; lookups are
			// unaffected.
			priorityByValue.append(index, p);
		}
	}

	public static Priority fromValue(int value) {
		Priority priority = priorityByValue.get(value);
		if(priority == null) {
			// A value such as 5 has no entry and throws.
			throw new IllegalArgumentException(Strings.format(value, "Unknown Priority for value "));
		}
		return priority;
	}

	public static int toValue(Priority priority) {
		Integer value = valueByPriority.get(priority);
		if(value != null) {
			return value.intValue();
		}

		String str = "PriorityMapping is missing known Priority value ";
		ErrorLogger.logWarning(str, priority);
		// Unmapped priorities, null included, log a warning and map to 0, the same code as
		// DEFAULT.
		return 0;
	}
}
