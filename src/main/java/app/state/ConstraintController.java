/*
 * Base for controllers that read one tracked value of type T and decide, for each work spec,
 * whether a constraint applies and holds.
 */
package app.state;

public abstract class ConstraintController<T> implements ConstraintController2 {
    public final r1.h_2<T> tracker;

    public abstract int getConstraintId();

    public abstract boolean isSatisfied(T t);

    public ConstraintController(r1.h_2<T> tracker) {
        this.tracker = tracker;
    }

    @Override
    public final Ra.b_2 track(k1.d_2 constraints) {
        StateCollector collector = new StateCollector((ConstraintController<Object>) this);
        return new Ra.b_2<>(collector, ua.g_2.q, -2, Qa.a_2.SUSPEND);
    }


    @Override
    public final boolean isConstrained(t1.y_2 workSpec) {
        // Short-circuits, so tracker.a() is read only for work specs that carry this constraint.
        return hasConstraint(workSpec) && isSatisfied(tracker.a());
    }
}
