package app.albums2;

/**
 * Query node with no rules, since the constructor adds nothing beyond the superclass.
 */
public final class EmptyQuery extends N0.e_2 {
   public EmptyQuery() {
      super();
   }
}
