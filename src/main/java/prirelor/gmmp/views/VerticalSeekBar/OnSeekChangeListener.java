package prirelor.gmmp.views.VerticalSeekBar;

/**
 * Receives the changes of a VerticalSeekBar, like SeekBar.OnSeekBarChangeListener.
 */
public interface OnSeekChangeListener {
    void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(VerticalSeekBar seekBar);

    void onStopTrackingTouch(VerticalSeekBar seekBar);
}
