package app.checks;

import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

/** Type tests of the copied coroutine helpers. */
public final class TypeChecks {
    private TypeChecks() {
    }

    /** True for a compiled suspend block (a BaseContinuationImpl), which is started by calling it. */
    public static boolean isSuspendBlock(Object block) {
        return block instanceof BaseContinuationImpl;
    }
}
