package outcome;

/**
 * The result handed to a callback of a finished task.
 */
public abstract class Outcome {
    public static final class Success extends Outcome {
    }

    public interface Callback {
        void onSuccess(Outcome outcome);
    }
}
