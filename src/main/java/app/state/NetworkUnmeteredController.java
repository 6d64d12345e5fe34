/*
 * Constraint with id 7 for UNMETERED work specs, where isSatisfied returns true when flag a is
 * false or flag c is true.
 */
package app.state;

import android.os.Build;

public final class NetworkUnmeteredController extends ConstraintController<p1.g_2> {

    public final int constraintId = 7;

    public NetworkUnmeteredController(r1.h_2<p1.g_2> tracker) {
        super(tracker);
    }

    @Override
    public final int getConstraintId() {
        return constraintId;
    }


    @Override
    public final boolean hasConstraint(t1.y_2 workSpec) {
        final k1.p_2 networkType = workSpec.j.a;
            // TEMPORARILY_UNMETERED counts only on API 30 (R) and later; on earlier versions it is
            // not this controller's constraint.
            return (networkType == k1.p_2.UNMETERED
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && networkType == k1.p_2.TEMPORARILY_UNMETERED);
    }

    @Override
    public final boolean isSatisfied(p1.g_2 value) {
        return !value.a || value.c;
    }
}
