package app.gesture;

/**
 * Single-method source of a GestureActionState for callers needing gesture definitions.
 */
public interface GestureDefinitionProvider {
    /**
     * Returns the gesture definition state.
     */
    GestureActionState getDefinition();
}
