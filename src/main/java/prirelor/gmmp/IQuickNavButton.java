/*
 * Contract for a button tied to an activity class and its name; the nested listener gets the view,
 * class and name on each click or long click.
 */
package prirelor.gmmp;

import android.view.View;

public interface IQuickNavButton
{
    Class<?> getActivityClass();

    String getActivityName();

    void setQuickNavClickListener(OnQuickNavClickListener listener);

    void setBackgroundResource(int resid);

    void destroy();

    public interface OnQuickNavClickListener
    {
        void onClick(View view, Class<?> activityClass, String activityName);

        boolean onLongClick(View view, Class<?> activityClass, String activityName);
    }
}
