/*
 * An ImageButton tied to one activity class. The constructor loads its background and image
 * through SkinUtils and installs its own click and long-click listeners, which forward each event
 * with the class and its name to the OnQuickNavClickListener set later; until one is set, a click
 * does nothing and a long click returns false. destroy detaches all listeners and the image
 * drawable.
 */
package prirelor.gmmp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import prirelor.gmmp.skin.SkinUtils;
import prirelor.gmmp.util.GMLog;

/**
 * The quicknav button widget used by current activity view
 */
public class QuickNavButton extends ImageButton implements IQuickNavButton
{
    private static final String TAG = "QuickNavButton";

    // Click listeners
    private View.OnClickListener    m_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            if (m_QuickNavClickListener != null)
                m_QuickNavClickListener.onClick(view, m_ActivityClass, m_ActivityClass.getName());
        }
    };
    private View.OnLongClickListener m_OnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view)
        {
            if (m_QuickNavClickListener != null)
                return m_QuickNavClickListener.onLongClick(view, m_ActivityClass, m_ActivityClass.getName());

            return false;
        }
    };

    /**
     * Stays null until setQuickNavClickListener is called, and destroy sets it back to null.
     */
    OnQuickNavClickListener m_QuickNavClickListener = null;
    Class<?>                m_ActivityClass;

    /**
     * activityClass must be non-null, because both click forwarders and getActivityName call
     * getName on it.
     */
    public QuickNavButton(Context context, Class<?> activityClass, int resourceId, int backgroundId)
    {
        super(context);
        m_ActivityClass   = activityClass;

        // An OutOfMemoryError while loading skips the images from that point on; the listeners are
        // still attached below.
        try {
            // Set background
            setBackgroundDrawable(SkinUtils.getDrawable(backgroundId));

            // Set image
            setImageDrawable(SkinUtils.getDrawable(resourceId));
        }
        catch (OutOfMemoryError e) {
            GMLog.e(TAG, "Failed to load image. Out of memory");
        }

        setOnClickListener(m_OnClickListener);
        setOnLongClickListener(m_OnLongClickListener);
    }

    public void destroy()
    {
        // Unset our listeners
        setOnClickListener(null);
        setOnLongClickListener(null);

        m_OnClickListener               = null;
        m_OnLongClickListener           = null;
        m_QuickNavClickListener         = null;

        // Detach the drawable's callback before releasing it
        Drawable draw = getDrawable();

        if (draw != null)
        {
            // Clearing the callback stops the drawable from calling back into this view once it is
            // released.
            draw.setCallback(null);
        }

        setImageDrawable(null);
    }

    @Override
    public Class<?> getActivityClass()
    {
        return m_ActivityClass;
    }

    @Override
    public String getActivityName()
    {
        return m_ActivityClass.getName();
    }

    /**
     * The on click listener that determines what the button does when pressed
     */
    @Override
    public void setQuickNavClickListener(OnQuickNavClickListener listener)
    {
        m_QuickNavClickListener = listener;
    }

    /*
     * Change background
     */
    @Override
    public void setBackgroundResource(int resid)
    {
        // Passes straight through to the inherited implementation.
        super.setBackgroundResource(resid);
    }
}
