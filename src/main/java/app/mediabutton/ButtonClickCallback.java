package app.mediabutton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A tap on a media button of the setup screen: any button but the play/pause one opens the
 * editor of that button (the presenter's callbacks get the button's view id).
 */
public final class ButtonClickCallback implements Function1<Object, Object> {
    public final SelectionPresenter presenter;

    public ButtonClickCallback(SelectionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Object invoke(Object clickedId) {
        int id = ((Number) clickedId).intValue();
        if (id != presenter.model.getConfig().getPlayPauseButtonId()) {
            presenter.callbacks.invoke(id);
        }
        return Unit.INSTANCE;
    }
}
