package prirelor.gmmp.widgets;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * The toolbar's navigation icon of the older main screen: the menu icon turning into a back arrow
 * as its progress goes from 0 to 1.
 */
public class NavigationIconDrawable extends DrawerArrowDrawable {
    public NavigationIconDrawable(Activity activity, Context themedContext) {
        super(themedContext);
    }
}
