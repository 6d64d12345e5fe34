package app.actions;

import app.ui.base.BasePresenter;
import app.views.PositionCheckable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A click on a row of a paged list: the presenter runs the row's action (or toggles it while a
 * selection is open). Built by GridScreen with type 2.
 */
public final class PresenterAction implements Function1<Object, Object> {
    private final BasePresenter<?> presenter;
    private final int type;

    public PresenterAction(BasePresenter<?> presenter, int type) {
        this.presenter = presenter;
        this.type = type;
    }

    @Override
    public Object invoke(Object item) {
        presenter.dispatchContextAction((PositionCheckable) item);
        return Unit.INSTANCE;
    }
}
