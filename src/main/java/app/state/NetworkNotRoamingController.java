/*
 * Constraint with id 7 for work specs whose j.a is NOT_ROAMING, judged from flags a and d of the
 * tracked p1.g_2 value.
 */
package app.state;

import android.os.Build;

public final class NetworkNotRoamingController extends ConstraintController<p1.g_2> {

    public final int constraintId = 7;

    public static final String TAG = k1.o_2.g("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(r1.h_2<p1.g_2> tracker) {
        super(tracker);
    }

    @Override
    public final int getConstraintId() {
        return constraintId;
    }

    @Override
    public final boolean hasConstraint(t1.y_2 workSpec) {
        return workSpec.j.a == k1.p_2.NOT_ROAMING;
    }

    @Override
    public final boolean isSatisfied(p1.g_2 value) {
        // Below API 24, each call logs a warning and checks only a; from 24 on, a or d being false
        // returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            k1.o_2.e().a(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !value.a;
        } else {
            return !value.a || !value.d;
        }
    }
}
