package prirelor.gmmp.util;

/**
 * Drives a seek dialog: gives the label for each value while the bar moves, and takes the value
 * when the dialog is confirmed.
 */
public interface SeekDialogListener {
    String getLabel(int value);

    void onValueSet(int value);
}
