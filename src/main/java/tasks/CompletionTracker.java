package tasks;

/** Tracks pending work; each piece is finished through its Completion. */
public final class CompletionTracker {
    private CompletionTracker() {
    }

    /** Finishes one piece of work, successfully or not. */
    public interface Completion {
        void complete(boolean success);
    }
}
