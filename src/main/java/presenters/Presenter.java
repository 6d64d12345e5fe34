package presenters;

/** The state object a list presenter keeps for its screen (marker of the list states). */
public interface Presenter {
}
