package prirelor.gmmp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import prirelor.gmmp.R;
import prirelor.gmmp.events.MediaControlEvent;

import java.io.File;
import java.util.WeakHashMap;

/**
 * Screen helpers of the older screens: deleting a file after asking, hiding the keyboard, keeping
 * a list's scroll position across an adapter change, showing now playing, and a seek-bar dialog
 * for effect values.
 */
public class FileDeleter {
    private static final WeakHashMap<ListView, int[]> scrollPositions = new WeakHashMap<>();

    private FileDeleter() {
    }

    /**
     * Asks, then deletes the file and tells the listener whether it went.
     */
    public static void delete(Activity activity, final File file, final FileOperationListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete)
                .setMessage(file.getName())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    boolean deleted = file.delete();
                    if (listener != null) {
                        listener.onFileOperationComplete(file, deleted);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Hides the keyboard that a view of the screen opened (the screen is about to close).
     */
    public static void delete(Activity activity, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        delete(activity, editText);
    }

    public static void saveScrollPosition(ListView listView) {
        if (listView == null) {
            return;
        }
        View first = listView.getChildAt(0);
        scrollPositions.put(listView, new int[]{listView.getFirstVisiblePosition(), first != null ? first.getTop() : 0});
    }

    public static void restoreScrollPosition(ListView listView) {
        if (listView == null) {
            return;
        }
        int[] position = scrollPositions.remove(listView);
        if (position != null) {
            listView.setSelectionFromTop(position[0], position[1]);
        }
    }

    /**
     * Opens the main screen's now playing panel (the only page shown this way).
     */
    public static void showFragment(Activity activity, Class<?> fragmentClass) {
        MediaControlEvent.post(0, 0);
    }

    public static void setButtonDrawable(ImageButton button, Drawable drawable) {
        if (button != null && drawable != null) {
            button.setImageDrawable(drawable);
        }
    }

    /**
     * A dialog with a seek bar from min to max in steps, starting at start; the label under it
     * follows the bar, and OK hands the value to the listener.
     */
    public static void showSeekDialog(Activity activity, final SeekDialogListener listener, final int min, int max,
                                      final int step, int start, int titleId, String label) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView labelView = new TextView(activity);
        labelView.setText(label);
        final SeekBar seekBar = new SeekBar(activity);
        final int safeStep = step > 0 ? step : 1;
        seekBar.setMax((max - min) / safeStep);
        seekBar.setProgress((Math.max(min, Math.min(max, start)) - min) / safeStep);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                labelView.setText(listener.getLabel(min + progress * safeStep));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        layout.addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onValueSet(min + seekBar.getProgress() * safeStep))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
