/*
 * Operations a constraint controller offers: a tracking stream, plus applicability and constraint
 * checks for each work spec.
 */
package app.state;

public interface ConstraintController2 {

  Ra.b_2 track(k1.d_2 constraints);

  boolean hasConstraint(t1.y_2 workSpec);

  boolean isConstrained(t1.y_2 workSpec);
}
