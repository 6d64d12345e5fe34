/*
 * Single-method callback interface that receives an Activity through onActivityCreated.
 */
package app.lifecycle;

import android.app.Activity;

public interface ActivityListener {
    void onActivityCreated(Activity activity);
}
