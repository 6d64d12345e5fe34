package app.lambdas;

import com.afollestad.materialdialogs.internal.button.DialogActionButton;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * A consumer of colours for a view; kind selects what the colour is applied to (5: the text of
 * a dialog's action button).
 */
public final class IndexedConsumer implements Consumer<Object> {
    private final Object target;
    private final int kind;

    public IndexedConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind == 5) {
            ((DialogActionButton) target).updateTextColor((Integer) value);
        }
    }
}
