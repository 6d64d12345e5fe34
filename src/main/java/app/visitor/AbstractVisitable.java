package app.visitor;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.core.Observer;

public abstract class AbstractVisitable extends Observable<Object> {

    public AbstractVisitable() {}

    public abstract Object createValue();

    /**
     * An observable that gives each new observer its current value at once (createValue) after the
     * subclass has attached the observer to its source (visit).
     */
    @Override
    protected void subscribeActual(Observer<? super Object> visitor) {
        visit(visitor);
        visitor.onNext(createValue());
    }

    public abstract void visit(Observer<? super Object> visitor);

    public AbstractVisitable(int flags) {}
}
