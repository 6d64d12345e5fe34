package app.events;

import app.ui.base.BasePresenter;
import prirelor.gmmp.ui.shared.observable.ContextMenuObservableItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A tap on the menu button of a row of a paged list: the presenter shows the row's popup menu.
 * Built by GridScreen with type 1.
 */
public final class PresenterListener implements Function1<Object, Object> {
    private final BasePresenter<?> presenter;
    private final int type;

    public PresenterListener(BasePresenter<?> presenter, int type) {
        this.presenter = presenter;
        this.type = type;
    }

    @Override
    public Object invoke(Object item) {
        presenter.showContextMenu((ContextMenuObservableItem) item);
        return Unit.INSTANCE;
    }
}
