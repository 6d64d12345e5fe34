/*
 * Declares the call that starts a postponed enter transition.
 */
package app.player3;

public interface PostponedTransition {
  void startPostponedEnterTransition();
}
