/*
 * Constraint with id 5: work specs whose j.e flag is set count as constrained whenever the
 * tracker's current Boolean is false, since isSatisfied returns its negation.
 */
package app.state;

public final class BatteryNotLowController extends ConstraintController<Boolean> {

    public final int constraintId = 5;

    public BatteryNotLowController(r1.c_2 batteryTracker) {
        super(batteryTracker);
    }

    @Override
    public final int getConstraintId() {
        return constraintId;
    }


    @Override
    public final boolean hasConstraint(t1.y_2 workSpec) {
        return workSpec.j.e;
    }


    @Override
    public final boolean isSatisfied(Boolean value) {
        return !value;
    }
}
