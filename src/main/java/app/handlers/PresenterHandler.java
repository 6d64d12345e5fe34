package app.handlers;

import app.ui.base.BasePresenter;
import app.views.PositionCheckable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A long click on a row of a list: the presenter opens the row's context menu, or the selection
 * where the list has no context menu. Built by GridScreen with type 1.
 */
public final class PresenterHandler implements Function1<Object, Object> {
    private final BasePresenter<?> presenter;
    private final int type;

    public PresenterHandler(BasePresenter<?> presenter, int type) {
        this.presenter = presenter;
        this.type = type;
    }

    @Override
    public Object invoke(Object item) {
        presenter.buildContextMenu((PositionCheckable) item);
        return Unit.INSTANCE;
    }
}
