/*
 * Receives a list index, shifts it by a fixed offset and hands it to the owner's delegate; for
 * example index 3 with offset 2 is reported as 5.
 */
package app.selection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.ui.base.BasePresenter;

public final class OffsetCallback implements Function1<Integer, Unit> {
    public final BasePresenter owner;

    public final int offset;

    public OffsetCallback(final SelectionOwner owner, final int offset) {
        this.owner = (BasePresenter) owner;
        this.offset = offset;
    }

    @Override
    public final Unit invoke(final Integer position) {
        // The delegate is read at each call, so the one current when the result arrives is used.
        final PathLoader delegate = ((SelectionOwner) owner).getDelegate();
        if (delegate != null) {
            // A result of -1 is passed on unshifted. Nothing happens
            // when there is no delegate.
            delegate.onItemChanged(position < 0 ? position : position + offset);
        }
        return Unit.INSTANCE;
    }
}
