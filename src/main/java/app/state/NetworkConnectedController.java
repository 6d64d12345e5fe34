/*
 * Constraint with id 7 for work specs whose j.a is CONNECTED, judged from the tracked p1.g_2
 * value.
 */
package app.state;

import android.os.Build;

public final class NetworkConnectedController extends ConstraintController<p1.g_2> {

    public final int constraintId = 7;

    public NetworkConnectedController(r1.h_2<p1.g_2> tracker) {
        super(tracker);
    }

    @Override
    public final int getConstraintId() {
        return constraintId;
    }



    @Override
    public final boolean hasConstraint(t1.y_2 workSpec) {
        return workSpec.j.a == k1.p_2.CONNECTED;
    }


    @Override
    public final boolean isSatisfied(p1.g_2 value) {
        // From API 26 on, either a or b being false counts as constrained; on earlier versions
        // only a is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !value.a || !value.b;
        } else {
            return !value.a;
        }
    }
}
