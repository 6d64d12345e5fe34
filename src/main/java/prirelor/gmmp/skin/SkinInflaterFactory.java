/*
 * A LayoutInflater.Factory that builds a fixed set of views by hand and returns null for any other
 * tag, which makes the inflater create that view itself. Custom views are matched by their fully
 * qualified class names. Framework widgets are matched by their short tag names. Spinners are
 * built with the stored window context, so setWindowContext must be called before inflating a
 * layout that contains one.
 */
package prirelor.gmmp.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.commonsware.cwac.tlv.TouchListView;

import prirelor.gmmp.R;
import prirelor.gmmp.util.CompatibilityUtil;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.views.RatingView;
import prirelor.gmmp.views.VerticalSeekBar.VerticalSeekBar;

public class SkinInflaterFactory implements LayoutInflater.Factory {
    private static final String TAG = "SkinInflatorFactory";

    Context m_WindowContext = null;

    public View onCreateView(String Name, Context TheContext, AttributeSet Attrs) {
        View return_view = null;

        // Names are compared exactly, so a tag written with a different package or an alias falls
        // through and returns null.
        if (Name.equals("prirelor.gmmp.views.VerticalSeekBar.VerticalSeekBar")) {
            return_view = new VerticalSeekBar(TheContext, Attrs);
        } else if (Name.equals("com.commonsware.cwac.tlv.TouchListView")) {
            return_view = new TouchListView(TheContext, Attrs);
        } else if (Name.equals("Spinner")) {
            // Uses m_WindowContext rather than the context the inflater passed in.
            Spinner spinner = new Spinner(m_WindowContext, Attrs);
            // The background comes from the active skin through SkinUtils, which yields null if
            // the skin fails to load the drawable.
            spinner.setBackgroundDrawable(SkinUtils.getDrawable(R.drawable.spinner_background_default));
            return_view = spinner;
        } else if (Name.equals("EditText")) {
            // Anonymous EditText subclass that keeps context menu actions from failing with an
            // exception.
            return_view = new EditText(TheContext, Attrs) {
                @Override
                public boolean onTextContextMenuItem(int ID) {
                    boolean result = false;

                    try {
                        result = super.onTextContextMenuItem(ID);
                    } catch (Exception ex) {
                        // Only a failed paste gets a fallback: CompatibilityUtil pastes into this
                        // view and the action is reported as handled. Any other failed action is
                        // logged and returns false.
                        if (ID == android.R.id.paste) {
                            CompatibilityUtil.pasteToTextView(m_WindowContext, this);
                            result = true;
                        } else {
                            GMLog.e(TAG, ex);
                        }
                    }

                    return result;
                }

            };
        } else if (Name.equals("prirelor.gmmp.views.RatingView")) {
            return_view = new RatingView(TheContext, Attrs);
        }

        return return_view;
    }

    public void setWindowContext(Context WindowContext) {
        m_WindowContext = WindowContext;
    }

}
