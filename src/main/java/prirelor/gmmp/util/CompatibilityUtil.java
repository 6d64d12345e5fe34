package prirelor.gmmp.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import prirelor.gmmp.R;
import prirelor.gmmp.skin.SkinUtils;

public class CompatibilityUtil
{
    /**
     * Set the used activity's title.
     * If the activity has an ActionBar it gets the styled action_bar_background drawable.
     */
    public static void setActivityTitle(Activity TheActivity, CharSequence Title)
    {
        ActionBar action_bar = TheActivity.getActionBar();

        if(action_bar != null)
        {
            action_bar.setBackgroundDrawable(SkinUtils.getDrawable(R.drawable.action_bar_background));
            action_bar.setTitle(Title);
        }
        else
        {
            TheActivity.setTitle(Title);
        }
    }

    /**
     * Set the used activity's title.
     * If the activity has an ActionBar it gets the styled action_bar_background drawable.
     */
    public static void setActivityTitle(Activity TheActivity, int TitleId)
    {
        ActionBar action_bar = TheActivity.getActionBar();

        if(action_bar != null)
        {
            action_bar.setBackgroundDrawable(SkinUtils.getDrawable(R.drawable.action_bar_background));
            action_bar.setTitle(TitleId);
        }
        else
        {
            TheActivity.setTitle(TitleId);
        }
    }

    /**
     * Sets the background of the ActionBar if the activity has one.
     */
    public static void setActionBarDrawable(Activity TheActivity)
    {
        ActionBar action_bar = TheActivity.getActionBar();

        if(action_bar != null)
            action_bar.setBackgroundDrawable(SkinUtils.getDrawable(R.drawable.action_bar_background));
    }

    /**
     * Compatibility method to invalidate the option menu. The method was added in
     * API level 11.
     */
    public static void invalidateOptionsMenu(Activity TheActivity)
    {
        TheActivity.invalidateOptionsMenu();
    }

    /**
     * The activity must have an action bar, because this helper has no null check. Home and title
     * are hidden so the custom view fills the bar.
     */
    public static void setCustomActionBarView(Activity TheActivity, View CustomView)
    {
        ActionBar action_bar = TheActivity.getActionBar();

        action_bar.setDisplayShowHomeEnabled(false);
        action_bar.setDisplayShowTitleEnabled(false);
        action_bar.setDisplayShowCustomEnabled(true);
        action_bar.setCustomView(CustomView);
    }

    /**
     * Undoes setCustomActionBarView by restoring home and title and dropping the custom view. The
     * activity must have an action bar here too.
     */
    public static void clearCustomActionBarView(Activity TheActivity)
    {
        ActionBar action_bar = TheActivity.getActionBar();

        action_bar.setDisplayShowHomeEnabled(true);
        action_bar.setDisplayShowTitleEnabled(true);
        action_bar.setDisplayShowCustomEnabled(false);
        action_bar.setCustomView(null);
    }

    public static void hideActionBar(Activity TheActivity)
    {
        ActionBar action_bar = TheActivity.getActionBar();
        
        if(action_bar != null)
            action_bar.hide();
    }

    public static void showActionBar(Activity TheActivity)
    {
        ActionBar action_bar = TheActivity.getActionBar();

        if(action_bar != null)
            action_bar.show();
    }

    /**
     * Set the horizontal scrolling location of a view.
     */
    public static void setScrollX(View V, int X)
    {
        V.setScrollX(X);
    }

    /**
     * Get the horizontal scrolling location of a view.
     */
    public static int getScrollX(View V)
    {
        return(V.getScrollX());
    }

    /**
     * Check if the device has a hardware menu button. On API levels 11 to 13 this always
     * reports no hardware menu button.
     *
     * @return True if a hardware menu button exists.
     */
    public static boolean hasHardwareMenuButton(Context TheContext)
    {
        // Levels 11 to 13 skip the query and report false. Levels below 11 report true, and
        // level 14 and later ask ViewConfiguration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return ViewConfiguration.get(TheContext).hasPermanentMenuKey();

        return(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);
    }

    /**
     * Check if the device has a headset plugged in. The AudioManager.isWiredHeadsetOn() method was
     * introduced in API level 5.
     *
     * @return True if an headset is connected.
     */
    public static boolean isHeadsetOn(AudioManager TheAudioManager)
    {
        boolean is_headset_on = false;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
        {
            // API level 5: New method of detecting of a wired headset is on
            is_headset_on = TheAudioManager.isWiredHeadsetOn();
        }
        else
        {
            // Before Eclair the headset counts as on only when the ROUTE_HEADSET bit is set in the
            // normal-mode routing mask.
            int routing = TheAudioManager.getRouting(AudioManager.MODE_NORMAL);
            is_headset_on = (routing & AudioManager.ROUTE_HEADSET) == AudioManager.ROUTE_HEADSET;
        }

        return(is_headset_on);
    }

    /**
     * Does nothing when the context is null or the clipboard has no text. Replaces the current
     * selection, or inserts at the cursor when start and end are equal.
     */
    public static void pasteToTextView(Context TheContext, EditText TheEditText)
    {
        if(TheContext != null)
        {
            String paste_data = null;

            // Honeycomb and later read ClipData; older levels read the text-only clipboard
            // service.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // honeycomb method
                ClipboardManager clip_board = (ClipboardManager)TheContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clip_board.getPrimaryClip();

                if(clip != null)
                {
                    // Only the first clip item is pasted. coerceToText also turns non-text items
                    // into text.
                    ClipData.Item item = clip.getItemAt(0);

                    if(item != null)
                        paste_data = item.coerceToText(TheContext).toString();
                }
            }
            else
            {
                android.text.ClipboardManager clip_board = (android.text.ClipboardManager)TheContext.getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence ch = clip_board.getText();

                if(ch != null)
                    paste_data = ch.toString();
            }

            // Nothing to paste
            if(paste_data == null)
                return;

            // Inserts the pasted text at the insertion point, replacing the current selection
            int current_selection_start = TheEditText.getSelectionStart();
            // Start can be past end after a backwards selection, so min and max put the range in
            // order before replace.
            int current_selection_end = TheEditText.getSelectionEnd();
            TheEditText.getText().replace(Math.min(current_selection_start, current_selection_end), Math.max(current_selection_start, current_selection_end), paste_data, 0, paste_data.length());
        }
    }
}
