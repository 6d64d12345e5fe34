/*
 * Constraint with id 6: work specs with j.c set count as constrained whenever the tracked Boolean
 * is false, because isSatisfied returns its negation.
 */
package app.state;

public final class ChargingController extends ConstraintController<Boolean> {

    public final int constraintId = 6;

    public ChargingController(r1.h_2<Boolean> batteryTracker) {
        super(batteryTracker);
    }

    @Override
    public final int getConstraintId() {
        return constraintId;
    }

    @Override
    public final boolean hasConstraint(t1.y_2 workSpec) {
        return workSpec.j.c;
    }

    @Override
    public final boolean isSatisfied(Boolean value) {
        return !value;
    }
}
