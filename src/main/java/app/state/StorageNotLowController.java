/*
 * Constraint with id 9: work specs with j.f set count as constrained whenever the tracked Boolean
 * is false, since isSatisfied returns its negation.
 */
package app.state;

public final class StorageNotLowController extends ConstraintController<Boolean> {

    public final int constraintId = 9;

    public StorageNotLowController(r1.h_2<Boolean> tracker) {
        super(tracker);
    }

    @Override
    public final int getConstraintId() {
        return constraintId;
    }

    @Override
    public final boolean hasConstraint(t1.y_2 workSpec) {
        return workSpec.j.f;
    }


    @Override
    public final boolean isSatisfied(Boolean value) {
        return !value;
    }
}
